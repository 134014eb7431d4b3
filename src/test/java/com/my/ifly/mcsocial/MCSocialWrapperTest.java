/*
 * Robolectric checks of MCSocialWrapper's static social API for types 1 and 7 and for unknown
 * types: sign-in state, auth info, profiles, invites, wall posts, achievements, leaderboards and
 * Play services problems. Results arrive on callbacks, some from a worker queue, so each callback
 * appends a string to out and the test takes them in arrival order through next(), which waits
 * while pumping the main looper. Dialogs are caught through ShadowAlertDialog and reset after each
 * is taken, so the next wait sees only a newer one. Every test starts from startApp's fresh proxy,
 * with Play services installed and type 1 signed out.
 */
package com.my.ifly.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.my.ifly.R;
import com.my.ifly.StartActivity;
import com.my.ifly.appservicesinterfaces.ISocialProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MCSocialWrapperTest {
    /**
     * The package installed in startApp and deleted in the test about missing Play services.
     */
    private static final String PLAY_SERVICES = "com.google.android.gms";
    private StartActivity activity;
    /**
     * Callback results as strings, oldest first; next() consumes them from the front.
     */
    private final List<String> out = new ArrayList<>();

    /** Each test is a fresh start of the app: Play services installed, the wrapper's proxy made anew. */
    @Before
    public void startApp() throws Exception {
        // Nulling the private static proxy makes the wrapper build a new one, so state from
        // earlier tests does not carry over.
        Field proxy = MCSocialWrapper.class.getDeclaredField("mProxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
        // Installs Play services so the availability check passes; one test removes the package
        // again.
        PackageInfo services = new PackageInfo();
        services.packageName = PLAY_SERVICES;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Signs out type 1 at the start of every test; its callback ignores the answer.
        MCSocialWrapper.Logout(1, in -> { });
        // Drops dialogs from startup, so dialog() waits only for one that the test itself causes.
        ShadowAlertDialog.reset();
    }

    /** Waits (bounded) for the queue's worker, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, each idling the main looper and then sleeping 5 ms, which gives
        // about 2 s of sleep before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps only when the idle has not already finished the work.
            if (!done.getAsBoolean()) Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String next() throws InterruptedException {
        // Waits for at least one result, then removes the oldest, so results are read in arrival
        // order.
        await(() -> !out.isEmpty());
        return out.remove(0);
    }

    /** The next dialog put up. */
    private static AlertDialog dialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reset after taking, so the next dialog() call cannot return the same dialog again.
        ShadowAlertDialog.reset();
        return d;
    }

    private static String text(AlertDialog d) {
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idles after the click, so any work posted by the button listener runs before the test
        // reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(int type) throws InterruptedException {
        MCSocialWrapper.Login(type, (ok, error) -> out.add("login " + ok));
        assertEquals("login true", next());
    }

    @Test
    public void signInOutAndAuthInfoForFacebookAndGoogle() throws Exception {
        // Runs the same sign-in cycle for both known types.
        for (int type : new int[] {1, 7}) {
            login(type);
            MCSocialWrapper.IsLoggedIn(type, in -> out.add("in " + in));
            assertEquals("in true", next());
            // A signed-in known type returns its own number as the social id.
            assertEquals(type, MCSocialWrapper.GetSocialId(type));
            MCSocialWrapper.GetAuthInfo(type, (ok, json) -> out.add(json));
            JSONObject auth = new JSONObject(next());
            assertFalse(auth.getString("accessToken").isEmpty());
            assertEquals(type, auth.getInt("socialId"));
            // The expiration is checked against the current time, so the token must still be
            // valid.
            assertTrue(auth.getLong("expirationDate") > System.currentTimeMillis());

            MCSocialWrapper.Logout(type, in -> out.add("out " + in));
            assertEquals("out false", next());
            // A second Logout while already signed out also reports false instead of failing.
            MCSocialWrapper.Logout(type, in -> out.add("out " + in));
            assertEquals("out false", next());
            MCSocialWrapper.IsLoggedIn(type, in -> out.add("in " + in));
            assertEquals("in false", next());
            // ok + json gives "false{}": the call fails and the JSON is an empty object.
            MCSocialWrapper.GetAuthInfo(type, (ok, json) -> out.add(ok + json));
            assertEquals("false{}", next());
        }
        MCSocialWrapper.Login(5, (ok, error) -> out.add(ok + " " + error));
        // Checked without next(), so the failure for type 5 must be reported before Login returns.
        assertEquals(Arrays.asList("false No social for 5"), out);
    }

    @Test
    public void missingPlayServicesAreAServiceProblemOfferedToResolve() throws Exception {
        // Deleting Play services after startup makes the next sign-in find them missing.
        shadowOf(activity.getPackageManager()).deletePackage(PLAY_SERVICES);
        MCSocialWrapper.Login(7, (ok, error) -> out.add("login " + ok));
        assertEquals("login false", next());
        // First a dialog with the app's own problem message; its positive button leads to Play
        // services' own dialog.
        AlertDialog asked = dialog();
        assertEquals(activity.getString(R.string.mcsocial_google_services_problem), shadowOf(asked).getMessage());
        click(asked, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Google Play services", shadowOf(dialog()).getTitle());

        // An operation of the queue fails alike, and the queue puts up Play services' dialog.
        MCSocialWrapper.LoadAchievements((ok, json, code, error) -> out.add(ok + " " + code));
        // Code 1 is expected when the operation fails for missing Play services.
        assertEquals("false 1", next());
        assertEquals("Google Play services", shadowOf(dialog()).getTitle());
    }

    @Test
    public void profilesOfThePlayerOthersAndFriends() throws Exception {
        login(7);
        MCSocialWrapper.RequestProfile(7, (ok, json, error) -> out.add(json));
        JSONObject me = new JSONObject(next());
        // A type 7 sign-in yields player7, with a display name and 128 and 256 avatar URLs built
        // from that id.
        assertEquals("player7", me.getString("userId"));
        assertEquals("Player player7", me.getString("displayName"));
        assertTrue(me.getString("avatar128").endsWith("/player7/128x128.png"));
        assertTrue(me.getString("avatar256").endsWith("/player7/256x256.png"));

        MCSocialWrapper.RequrestOtherProfile(7, "u1", (ok, json, error) -> out.add(json));
        assertEquals("u1", new JSONObject(next()).getString("userId"));
        MCSocialWrapper.RequestOtherProfiles(7, Arrays.asList("u2", "u3"), (ok, json, error) -> out.add(json));
        JSONArray others = new JSONArray(next());
        assertEquals(2, others.length());
        // The array keeps the order of the requested ids, so u3 is at index 1.
        assertEquals("u3", others.getJSONObject(1).getString("userId"));

        // The invited players become the account's friends.
        MCSocialWrapper.InviteUsers(7, "Join me", null, (ok, ids, error) -> out.add(ids));
        AlertDialog picker = dialog();
        assertEquals("Invite friends|Join me", text(picker));
        ((EditText) shadowOf(picker).getView()).setText("f1, ,f2");
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[\"f1\",\"f2\"]", next());
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("MCSocial");
        // The MCSocial log shows the message, null data as {}, and the parsed ids.
        assertTrue(log.get(log.size() - 1).msg.contains("\"Join me\" with data {} sent to [f1, f2]"));
        MCSocialWrapper.RequestFriends(7, (ok, json, error) -> out.add(ok + json));
        // substring(4) strips the leading "true" that ok + json puts before the array.
        JSONArray friends = new JSONArray(next().substring(4));
        assertEquals(2, friends.length());
        assertEquals("f2", friends.getJSONObject(1).getString("userId"));
    }

    @Test
    public void postOnWallShowsEachPartInItsPlaceAndACancelledInviteFails() throws Exception {
        login(1);
        // By position, the third argument becomes the title and the fourth, fifth and second
        // become the message lines; the first and sixth do not appear.
        MCSocialWrapper.PostOnWall(1, "Hi", "https://ifly.example/x", "Name", "Caption", "Desc", "https://ifly.example/p.png",
                (ok, error) -> out.add("post " + ok));
        AlertDialog post = dialog();
        assertEquals("Name|Caption\nDesc\nhttps://ifly.example/x", text(post));
        click(post, DialogInterface.BUTTON_POSITIVE);
        assertEquals("post true", next());

        MCSocialWrapper.InviteUsers(1, "Join me", "{}", (ok, ids, error) -> out.add(ok + " " + error));
        // The negative button fails the invite with "Request cancelled".
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("false Request cancelled", next());
    }

    @Test
    public void achievementsQueuedWhileConnectingRunOnceConnected() throws Exception {
        // Login is not awaited, so the four achievement calls below are issued while the
        // connection is still pending.
        MCSocialWrapper.Login(7, (ok, error) -> out.add("login " + ok));
        ISocialProxy.GenericStatusCallbacks done = (ok, code, error) -> out.add(ok + " " + code);
        MCSocialWrapper.UnlockAchievement("first", done);
        MCSocialWrapper.IncrementAchievement("steps", 30, done);
        MCSocialWrapper.IncrementAchievement("steps", 30, done);
        MCSocialWrapper.SetAchievementSteps("set", 150, done);
        assertEquals("login true", next());
        // After the login result, each of the four queued calls succeeds with code 0.
        for (int i = 0; i < 4; i++) assertEquals("true 0", next());

        MCSocialWrapper.LoadAchievements((ok, json, code, error) -> out.add(json));
        JSONArray list = new JSONArray(next());
        assertEquals(3, list.length());
        assertEquals("unlocked", list.getJSONObject(0).getString("state"));
        // Two increments of 30 add up to 60 steps.
        assertEquals(60, list.getJSONObject(1).getInt("currentSteps"));
        // Setting 150 steps is capped at 100, and the dialog below shows it as unlocked.
        assertEquals(100, list.getJSONObject(2).getInt("currentSteps"));

        MCSocialWrapper.ShowAchievements();
        // Lines follow the order in which the achievements were first used, each as steps/total
        // and state.
        assertEquals("Achievements|first: 100/100 unlocked\nsteps: 60/100 revealed\nset: 100/100 unlocked", text(dialog()));
    }

    @Test
    public void submittedScoresShowOnTheLeaderboards() throws Exception {
        login(7);
        MCSocialWrapper.SubmitScore("daily", 50);
        MCSocialWrapper.SubmitScore("daily", 20);
        MCSocialWrapper.SubmitScore("weekly", 7);
        MCSocialWrapper.ShowLeaderboard("daily");
        // Of 50 and 20 submitted to daily, the higher score, 50, is kept.
        assertEquals("daily|Best score: 50", text(dialog()));
        MCSocialWrapper.ShowLeaderboards();
        // One line per table with its best score.
        assertEquals("Leaderboards|daily: 50\nweekly: 7", text(dialog()));
    }

    @Test
    public void signedOutRequestsFailAndShowNothing() throws Exception {
        MCSocialWrapper.RequestProfile(1, (ok, json, error) -> out.add(ok + " " + error));
        MCSocialWrapper.RequestFriends(1, (ok, json, error) -> out.add(ok + " " + error));
        MCSocialWrapper.PostOnWall(1, "", "", "", "", "", "", (ok, error) -> out.add(ok + " " + error));
        MCSocialWrapper.InviteUsers(1, "", "", (ok, ids, error) -> out.add(ok + " " + error));
        // A single idle is enough, so these signed-out failures do not wait for the worker.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("false Not logged in", "false Not logged in", "false Not logged in", "false Not logged in"), out);
        out.clear();
        MCSocialWrapper.RequestProfile(9, (ok, json, error) -> out.add(ok + " " + error));
        MCSocialWrapper.IsLoggedIn(9, in -> out.add("in " + in));
        // The message for unknown type 9 here reads "No social at", and IsLoggedIn simply answers
        // false.
        assertEquals(Arrays.asList("false No social at 9", "in false"), out);
        assertEquals(0, MCSocialWrapper.GetSocialId(9));
        out.clear();

        // Submitting and showing while signed out puts up no dialog.
        MCSocialWrapper.SubmitScore("ghost", 5);
        MCSocialWrapper.ShowAchievements();
        MCSocialWrapper.ShowLeaderboards();
        MCSocialWrapper.ShowLeaderboard("ghost");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        login(7);
        MCSocialWrapper.ShowLeaderboard("ghost");
        // After signing in, "ghost" has no score, so the score submitted while signed out was not
        // kept.
        assertEquals("ghost|No score yet", text(dialog()));
    }

    @Test
    public void emptyPostPartsStayOutAndCancellingFails() throws Exception {
        login(1);
        // Only the fifth argument is non-empty.
        MCSocialWrapper.PostOnWall(1, "", "", "", "", "Only this", "", (ok, error) -> out.add(ok + " " + error));
        AlertDialog post = dialog();
        // The title is empty and the message holds only the fifth argument, with no blank lines
        // for the empty parts.
        assertEquals("|Only this", text(post));
        click(post, DialogInterface.BUTTON_NEGATIVE);
        // The negative button fails the post with "Post cancelled".
        assertEquals("false Post cancelled", next());
    }

    @Test
    public void signedOutOperationStartsSignInAndTheResultReconnects() throws Exception {
        MCSocialWrapper.LoadAchievements((ok, json, code, error) -> out.add(ok + " " + code));
        // Code 4 when signed out; the call also starts the Play services sign-in activity.
        assertEquals("false 4", next());
        assertEquals("com.google.android.gms.SIGN_IN", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        // Delivers a successful result with request code 9001 through the activity's
        // onActivityResult, which must reconnect the wrapper.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        MCSocialWrapper.IsLoggedIn(7, in -> out.add("in " + in));
        assertEquals("in true", next());
        MCSocialWrapper.LoadAchievements((ok, json, code, error) -> out.add(ok + " " + code));
        // After reconnecting, the same operation now succeeds with code 0.
        assertEquals("true 0", next());
    }
}
