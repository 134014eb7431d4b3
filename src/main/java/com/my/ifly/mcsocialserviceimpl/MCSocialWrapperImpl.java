/*
 * Connects the ISocialProxy interface to the MCSocial library for two networks, Facebook and
 * Google Play Games, and turns library results into JSON strings and plain callback arguments.
 * Init stores the activity, starts the library and attaches the activity to Google Play Games, and
 * most later calls depend on that stored activity. The lifecycle methods forward start, stop,
 * activity results and destroy to the library. The login, profile, post, invite and auth methods
 * map the integer network type through SocialById, post the library call to the UI thread with
 * runOnUiThread, and pass success or error to the caller's callback. Achievement and leaderboard
 * calls always target Google Play Games, and the display and score calls first run an async login
 * check.
 */
package com.my.ifly.mcsocialserviceimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.my.ifly.appservicesinterfaces.ISocialProxy;
import com.my.mcsocial.MCSAchievement;
import com.my.mcsocial.MCSAuthInfo;
import com.my.mcsocial.MCSFacebook;
import com.my.mcsocial.MCSGoogleConnectionException;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSGoogleGamesAchievements;
import com.my.mcsocial.MCSGoogleGamesLeaderboards;
import com.my.mcsocial.MCSGooglePlus;
import com.my.mcsocial.MCSInvite;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSPost;
import com.my.mcsocial.MCSUser;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds one activity reference. The static helpers further down keep no state and look
 * up the network singletons again on each call.
 */
public class MCSocialWrapperImpl implements ISocialProxy
{
    /**
     * Logcat tag shared by logError and logDebug.
     */
    private static final String TAG = "MCSocialWrapperImpl";

    private static void logError(String msg) {
        Log.e(TAG, msg);
    }
    private static void logDebug(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * Set only by Init and null until then. It is the target of every runOnUiThread call, the
     * context for dialogs and toasts, and the argument to the lifecycle calls, so Init must run
     * before any method that reaches it.
     */
    private Activity mActivity;

    @Override
    public void Init(Activity act) {
        // MCSocial.init receives the application context, while MCSLifecycle.onCreate and
        // attachGameActivity receive the activity itself. The library is initialised first, before
        // the lifecycle and Google Games calls.
        mActivity = act;
        MCSocial.init(mActivity.getApplicationContext());
        MCSLifecycle.onCreate(mActivity);
        MCSGoogleGames.instance().attachGameActivity(mActivity);
    }

    @Override
    public boolean IsPrefferedImplementation() {
        return true;
    }

    @Override
    public void OnStart() {
        // Start and stop go straight to MCSLifecycle with the activity stored by Init.
        MCSLifecycle.onStart(mActivity);
    }
    @Override
    public void OnStop() { MCSLifecycle.onStop(mActivity); }
    /**
     * Pause and resume are not forwarded to MCSLifecycle. Only start, stop, activity results and
     * destroy reach it.
     */
    @Override
    public void OnPause() {

    }
    @Override
    public void OnResume() {

    }
    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code and result is passed to MCSLifecycle unfiltered, together with the
        // stored activity.
        MCSLifecycle.onActivityResult(mActivity, requestCode, resultCode, data);
    }
    @Override
    public void OnDestroy() { MCSGoogleGames.instance().detachGameActivity();}

    /**
     * Acts only on an MCSGoogleConnectionException whose isServiceProblem is true. Any other
     * exception passes through with no effect. In that case it shows a yes/no dialog on mActivity:
     * yes hands the exception to MCSGooglePlus.tryResolveServiceProblem, and no only dismisses the
     * dialog. Callers report the failure to their own callback before calling this, so the dialog
     * never delays the error result.
     */
    private void TryHandleGoogleException(MCSocialException e) {
        if (e instanceof MCSGoogleConnectionException) {
            // Declared final so the anonymous click listener can capture it and pass it to
            // tryResolveServiceProblem.
            final MCSGoogleConnectionException ge = (MCSGoogleConnectionException) e;
            if (ge.isServiceProblem()) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.mcsocial_google_services_problem)
                        .setPositiveButton(
                                R.string.mcsocial_google_services_problem_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        MCSGooglePlus.tryResolveServiceProblem(ge);
                                    }
                                })
                        .setNegativeButton(
                                R.string.mcsocial_google_services_problem_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .show();
            }
        }
    }

    @Override
    public int GetSocialId(int networkType) {
        // For example, type 1 resolves to the Facebook singleton and returns its socialId(). An
        // unmapped type such as 3 resolves to null and yields 0.
        MCSocial social = SocialById(networkType);
        return social != null ? social.socialId() : 0;
    }

    //login / logout
    @Override
    public void Login(final int socialType, final LoginCallbacks callbacks) {
        logDebug( "Try login..." );
        final MCSocial social = SocialById(socialType);

        // An unknown type fails synchronously on the caller's thread, before mActivity is used.
        // The message includes the type, so 5 gives "No social for 5".
        if ( social == null ) {
            callbacks.OnLoginCallback(false, "No social for " + socialType );
            return;
        }
        // The login itself starts on the UI thread. Login returns at once, and the outcome arrives
        // later through the library's LoginCallback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Loggin in..." );
                social.login(new MCSocial.LoginCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Login: failed " + e.getMessage() );
                        callbacks.OnLoginCallback(false, e.getMessage() );
                        // The caller hears of the failure first. The optional service-problem
                        // dialog follows afterwards.
                        TryHandleGoogleException(e);
                    }

                    @Override
                    public void onSuccess(MCSocial social) {
                        logDebug( "Login: Success" );
                        // Success reports an empty message string rather than null.
                        callbacks.OnLoginCallback(true, "" );
                    }
                });
            }
        });
    }

    @Override
    public void Logout(final int socialType, final LoggedInCallback callback) {
        logDebug( "Try logout..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            // For an unknown type the callback gets false and nothing else happens.
            callback.OnLoggedInResult(false);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks the login status first and calls logout only when the check answers true.
                // The callback receives false in both branches, so the reported result is false
                // whatever the starting state was.
                IsLoggedInAsync(social, new LoggedInCallback() {
                    @Override
                    public void OnLoggedInResult(boolean isOK) {
                        if ( isOK ) {
                            logDebug( "Log out..." );
                            // logout takes no completion callback here. The result is reported
                            // straight after the call returns.
                            social.logout();
                            callback.OnLoggedInResult(false);
                        } else {
                            logDebug( "Already logged out" );
                            callback.OnLoggedInResult(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void IsLoggedIn(int socialType, final LoggedInCallback callback) {
        // There is no null check at this point. For an unknown type the null social reaches
        // IsLoggedInAsync, which reports false.
        final MCSocial social = SocialById(socialType);
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                IsLoggedInAsync(social, callback);
            }
        } );
    }

    @Override
    public void RequestProfile(final int socialType, final ProfileCallbacks callbacks) {
        logDebug( "Try request profile..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            // For an unknown type the callback gets false, an empty profile string and a message
            // naming the type.
            callbacks.OnProfileCallback(false, "", "No social at " + socialType );
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Request profile..." );
                // getCurrentUser fetches the signed-in user of the selected network. On error, the
                // service-problem dialog may follow the callback.
                social.getCurrentUser(new MCSocial.UserCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Request profile... FAILED: " + e.getMessage() );
                        callbacks.OnProfileCallback(false, "", e.getMessage()  );
                        TryHandleGoogleException(e);
                    }

                    @Override
                    public void onSuccess(MCSocial social, MCSUser user) {
                        logDebug( "Request profile... SUCCESS" );
                        // userTojson builds the profile as one JSON object string with the keys
                        // set in userToJsonObject.
                        callbacks.OnProfileCallback(true, userTojson(user), ""  );
                    }
                });
            }
        });
    }

    @Override
    public void RequrestOtherProfile(final int socialType, final String socialId, final ProfileCallbacks callbacks) {
        logDebug( "Try request other profile " + socialId + " ..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            callbacks.OnProfileCallback(false, "", "No social at " + socialType );
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Request other profile " + socialId + "..." );
                // Fetches a single user by the network-specific id the caller supplies. The result
                // is delivered in the same ProfileCallbacks shape as RequestProfile.
                social.getUser(socialId, new MCSocial.UserCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Request other profile... FAILED: " + e.getMessage() );
                        callbacks.OnProfileCallback(false, "", e.getMessage()  );
                    }

                    @Override
                    public void onSuccess(MCSocial social, MCSUser user) {
                        logDebug( "Request other profile... SUCCESS" );
                        callbacks.OnProfileCallback(true, userTojson(user), ""  );
                    }
                });
            }
        });
    }

    @Override
    public void RequestFriends(final int socialType, final ProfileCallbacks callbacks) {
        logDebug( "Try request friends..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            callbacks.OnProfileCallback(false, "", "No social at " + socialType );
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Request friends..." );

                // Works in two steps. getFriendsIds yields only ids, and RequestOtherProfiles then
                // resolves them into full users. A successful result reaches callbacks only after
                // the second request, and a failure in either step is reported through the same
                // OnProfileCallback.
                social.getFriendsIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Request friends... FAILED: " + e.getMessage() );
                        callbacks.OnProfileCallback(false, "", e.getMessage() );
                        TryHandleGoogleException(e);
                    }

                    @Override
                    public void onSuccess(MCSocial social, List<String> socialIds) {
                        logDebug( "Request friends success, request profiles!" );
                        // Passes socialType rather than the resolved social, so the network is
                        // looked up again and the request is posted to the UI thread a second
                        // time.
                        RequestOtherProfiles(socialType, socialIds, callbacks);
                    }
                });
            }
        });
    }

    @Override
    public void RequestOtherProfiles(int socialType, final List<String> socialIds, final ProfileCallbacks callbacks) {
        logDebug( "try request other profiles..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            callbacks.OnProfileCallback(false, "", "No social at " + socialType );
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Request other profiles..." );
                // getUsers receives the whole id list in one request. On success the payload is a
                // JSON array string with one object per converted user.
                social.getUsers(socialIds, new MCSocial.UserListCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Request other profiles... FAILED: " + e.getMessage() );
                        callbacks.OnProfileCallback(false, "", e.getMessage() );
                    }

                    @Override
                    public void onSuccess(MCSocial social, List<MCSUser> users) {
                        logDebug( "Request other profiles... SUCCESS" );
                        callbacks.OnProfileCallback(true, usersToJson(users), "" );
                    }
                });
            }
        });
    }

    @Override
    public void PostOnWall(int socialType, String message, String name, String caption, String description, String linkURL, String mediaURL, final PostCallbacks callbacks) {
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            // An unknown type fails at once with a message naming the type, before any post is
            // built.
            callbacks.OnPostOnWallCompleted(false, "No social at " + socialType );
            return;
        }

        // The post is built on the caller's thread; only the dialog runs on the UI thread.
        final MCSPost post = new MCSPost();
        // Only non-empty strings are copied, so null or "" leaves that MCSPost field at its
        // default. For example, an empty caption with a non-empty linkURL sets only link.
        if ( message != null && !message.isEmpty() ) post.message = message;
        if ( name != null && !name.isEmpty() ) post.name = name;
        if ( caption != null && !caption.isEmpty() ) post.caption = caption;
        if ( description != null && !description.isEmpty() ) post.description = description;
        if ( linkURL != null && !linkURL.isEmpty() ) post.link = linkURL;
        if ( mediaURL != null && !mediaURL.isEmpty() ) post.imageURL = mediaURL;

        logDebug( "Try post on wall..." );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Post on wall..." );

                // postOnWallDialog is called from the UI thread. The MCSPost handed back on
                // success is not forwarded, so callers receive only true and an empty message.
                social.postOnWallDialog( post, new MCSocial.PostOnWallCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Post on wall... ERROR: " + e.getMessage() );
                        callbacks.OnPostOnWallCompleted(false, e.getMessage());
                    }

                    @Override
                    public void onSuccess(MCSocial social, MCSPost post) {
                        logDebug( "Post on wall... COMPLETED" );
                        callbacks.OnPostOnWallCompleted(true, "");
                    }
                });
            }
        });

    }

    @Override
    public void InviteUsers(int socialType, final String message, final String fdata, final InviteCallbacks callbacks) {
        logDebug( "Try invite users..." );
        final MCSocial social = SocialById(socialType);

        if ( social == null ) {
            // For an unknown type the callback gets false, an empty id list string and a message
            // naming the type.
            callbacks.OnInviteCompleted(false, "", "No social at " + socialType );
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Invite users..." );

                // Unlike PostOnWall, the invite object is built inside the UI-thread runnable.
                MCSInvite invite = new MCSInvite();
                invite.message = message;
                // Every invite sent through this method is marked frictionless.
                invite.frictionless = true;
                // A null or empty fdata becomes the empty JSON object "{}", so the invite's data
                // is never left empty.
                if (fdata != null && !fdata.isEmpty()) invite.data = fdata;
                else invite.data = "{}";

                social.sendGameRequest(invite, new MCSocial.InviteCallback() {
                    @Override
                    public void onError(MCSocial social, MCSocialException e) {
                        logDebug( "Invite users... FAILED: " + e.getMessage() );
                        callbacks.OnInviteCompleted(false, "", e.getMessage() );
                    }

                    @Override
                    public void onSuccess(MCSocial social, MCSInvite invite) {
                        logDebug( "Invite users... SUCCESS" );
                        //json array with ids
                        List<String> ids = invite.invitedUserIds();
                        // Copies the invited user ids into a JSON array string. For example, ids
                        // "11" and "12" become ["11","12"].
                        JSONArray array = new JSONArray();
                        for ( String id : ids )
                            array.put(id);

                        callbacks.OnInviteCompleted(true, array.toString(), "" );
                    }
                });
            }
        });
    }

    //achievements
    @Override
    public void LoadAchievements(final GenericDataCallbacks callback) {
        logDebug( "Try load achievements..." );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Load achievements..." );

                // Always uses the Google Play Games achievements client, so no network type is
                // resolved and there is no unknown-type branch. The first argument to getList is
                // fixed at false.
                MCSGoogleGames.instance().achievements().getList(false, new MCSGoogleGamesAchievements.AchievementListCallback() {
                    @Override
                    public void onError(MCSocialException e) {
                        logError( "Can't load achievements: " + e.getMessage() );
                        // On failure the library's error code and message are passed through. On
                        // success the code is 0 and the message is empty.
                        callback.OnCompleted(false, "", e.getCode(), e.getMessage() );
                    }

                    @Override
                    public void onSuccess(List<MCSAchievement> achievements) {
                        //translate it to json array
                        JSONArray array = achievementsToJsonArray(achievements);
                        logDebug( "Achievements list: " + array.toString() );

                        callback.OnCompleted(true, array.toString(), 0, "");
                    }
                });
            }
        } );
    }

    @Override
    public void UnlockAchievement(final String id, final GenericStatusCallbacks callback) {
        logDebug( "Try unlock achievement " + id + "..." );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug("Unlock achievement " + id + "...");

                // The callbacks' aid argument is ignored. The captured id goes into the log, and
                // the caller receives only a status, a code and a message.
                MCSGoogleGames.instance().achievements().unlock(id, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onError(String aid, MCSocialException e) {
                        logError("Increment achievement " + id + " error: " + e.getCode() + " / " + e.getMessage());
                        callback.OnCompleted(false, e.getCode(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(String aid) {
                        logDebug("Unlock achievement " + id + "... DONE");
                        callback.OnCompleted(true, 0, "");
                    }
                });
            }
        } );
    }

    @Override
    public void IncrementAchievement(final String id, final int steps, final GenericStatusCallbacks callback) {
        logDebug( "Try increment achievement " + id + " up to " + steps + " steps..." );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Increment achievement " + id + " up to " + steps + " steps..." );

                // steps is passed to increment as given. Success reports code 0, and failure
                // reports the exception's code and message.
                MCSGoogleGames.instance().achievements().increment(id, steps, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onError(String aid, MCSocialException e) {
                        logError("Increment achievement " + id + " up to " + steps + " steps error: " + e.getCode() + " / " + e.getMessage());
                        callback.OnCompleted(false, e.getCode(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(String aid) {
                        logDebug("Increment achievement " + id + " up to " + steps + " steps... DONE");
                        callback.OnCompleted(true, 0, "");
                    }
                });
            }
        } );
    }

    @Override
    public void SetAchievementSteps(final String id, final int steps, final GenericStatusCallbacks callback) {
        logDebug( "Try set achievement " + id + " steps to " + steps + "..." );
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "Set achievement " + id + " steps to " + steps + "..." );

                // Follows the same reporting pattern as IncrementAchievement, using setSteps with
                // the given id and steps.
                MCSGoogleGames.instance().achievements().setSteps(id, steps, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onError(String aid, MCSocialException e) {
                        logError("Set achievement " + id + " steps to " + steps + " error: " + e.getCode() + " / " + e.getMessage());
                        callback.OnCompleted(false, e.getCode(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(String aid) {
                        logDebug("Set achievement " + id + " steps to " + steps + "... DONE");
                        callback.OnCompleted(true, 0, "");
                    }
                });
            }
        } );
    }

    @Override
    public void ShowAchievements() {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Checks the Google Play Games login asynchronously. When not logged in it only
                // logs: no dialog, no toast and no caller callback.
                MCSGoogleGames.instance().isLoggedInAsync( new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if ( isLoggedIn ) {
                            logDebug( "Show achievements list..." );
                            // Only an error callback is supplied. A failure shows a long toast
                            // built from getDescription rather than from getMessage.
                            MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
                                @Override
                                public void onError(MCSocialException e) {
                                    logDebug("Show achievements list... ERROR: " + e.getMessage());
                                    Toast.makeText(mActivity, e.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            logDebug("Not logged in");
                        }
                    }
                });
            }
        });
    }

    //leaderboards
    @Override
    public void SubmitScore(final String id, final int points) {
        logDebug( "Try submit score " + points + " to " + id + "..." );
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The caller gets no callback for this call. Not being logged in, success and
                // failure all end in a log line only.
                MCSGoogleGames.instance().isLoggedInAsync( new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if ( isLoggedIn ) {
                            logDebug( "Submit score " + points + " to " + id + "...");
                            // points is an int and is passed to submitScore unchanged.
                            MCSGoogleGames.instance().leaderboards().submitScore(id, points, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
                                @Override
                                public void onError(String leaderboardId, MCSocialException e) {
                                    logDebug("Submit score " + points + " to " + id + " ERROR: " + e.getMessage());
                                }

                                @Override
                                public void onSuccess(String leaderboardId, long playerScore) {
                                    logDebug("Submit score " + points + " to " + id + " SUCCESS");
                                }
                            });
                        } else {
                            logDebug("Not logged in");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void ShowLeaderboards() {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Uses the same login gate as ShowAchievements. The full leaderboard list opens
                // only when the async check returns true.
                MCSGoogleGames.instance().isLoggedInAsync( new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if ( isLoggedIn ) {
                            logDebug( "Show leaderboards list..." );
                            MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                                @Override
                                public void onError(String leaderboardId, MCSocialException e) {
                                    logDebug("Show leaderboards list... ERROR: " + e.getMessage());
                                    // Like the achievements screen, an error appears to the user
                                    // as a long toast with the exception's description.
                                    Toast.makeText(mActivity, e.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            logDebug("Not logged in");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void ShowLeaderboard(final String id) {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().isLoggedInAsync( new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if ( isLoggedIn ) {
                            logDebug( "Show leaderboard " + id + "..." );
                            // Opens a single leaderboard by its id, behind the same login gate and
                            // with the same toast on error as ShowLeaderboards.
                            MCSGoogleGames.instance().leaderboards().show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                                @Override
                                public void onError(String aid, MCSocialException e) {
                                    logDebug("Show leaderboard " + id + " error: " + e.getMessage());
                                    Toast.makeText(mActivity, e.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            logDebug("Not logged in");
                        }
                    }
                });
            }
        });
    }

    //auth info
    private static void CallAuthInfoCallback(MCSAuthInfo mcsAuthInfo, final AuthInfoCallbacks callback) {
        // Null auth info produces success false with "{}". Otherwise the object carries
        // accessToken, socialId, tokenSecret and expirationDate.
        JSONObject jobj = new JSONObject();
        if (mcsAuthInfo != null) {
            try {
                jobj.put("accessToken", mcsAuthInfo.accessToken());
                jobj.put("socialId", mcsAuthInfo.socialId());
                jobj.put("tokenSecret", mcsAuthInfo.tokenSecret());
                jobj.put("expirationDate", mcsAuthInfo.expirationDate());
            } catch (JSONException e) {
                e.printStackTrace();
                logDebug("Can't create json obj: " + e.getMessage());
            }
        }
        callback.OnAuthInfoCallback(mcsAuthInfo != null, jobj.toString());
    }
    /**
     * Google Play Games answers through its async auth call; the other networks answer at once.
     * An unknown type reaches the callback as false with "{}".
     */
    private static void GetAuthInfoAsync(int socialType, final AuthInfoCallbacks callback) {
        logDebug( "Try get auth info..." );
        MCSocial social = SocialById(socialType);
        if ( social instanceof MCSGoogleGames ) {
            MCSGoogleGames.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
                @Override
                public void onResult(MCSAuthInfo mcsAuthInfo) {
                    CallAuthInfoCallback(mcsAuthInfo, callback);
                }
            });
        } else {
            // On this synchronous path, including the unknown-type case with null social, the
            // callback runs before GetAuthInfoAsync returns, on the caller's thread, which is the
            // UI thread when reached through GetAuthInfo.
            MCSAuthInfo authInfo = social != null ? social.getAuthInfo() : null;
            CallAuthInfoCallback( authInfo, callback );
        }
    }

    @Override
    public void GetAuthInfo(final int socialType, final AuthInfoCallbacks callback) {
        // Moves the lookup onto the UI thread. For Google Play Games the answer then arrives later
        // through getAuthInfoAsync.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                GetAuthInfoAsync(socialType, callback );
            }
        } );
    }

    /**
     * Uses the same split as GetAuthInfoAsync. Google Play Games answers through its async check,
     * other networks answer at once through isLoggedIn, and a null social gives false without any
     * library call.
     */
    private static void IsLoggedInAsync(MCSocial social, final LoggedInCallback callback) {
        if ( social instanceof MCSGoogleGames ) {
            MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                @Override
                public void onResult(boolean b) {
                    callback.OnLoggedInResult(b);
                }
            });
        } else {
            boolean isLoggedIn = social != null && social.isLoggedIn();
            callback.OnLoggedInResult( isLoggedIn );
        }
    }

    /**
     * Only 1 and 7 map to networks, each to the singleton returned by instance(). Any other
     * integer gives null, which most callers turn into an immediate failure and GetSocialId turns
     * into 0.
     */
    private static MCSocial SocialById(int socialType) {
        switch (socialType) {
            case 7: return MCSGoogleGames.instance(); // Google Play Games
            case 1: return MCSFacebook.instance(); // Facebook
            default: return null;
        }
    }

    /**
     * Returns null for a null user or on any JSONException. The avatar URLs are requested at the
     * square sizes 128x128 and 256x256. An accessor that returns null leaves its key out, because
     * JSONObject.put removes a key when given null.
     */
    static private JSONObject userToJsonObject(MCSUser user) {
        if ( user != null) {

            JSONObject jobj = new JSONObject();

            try {
                jobj.put("socialId", user.socialId() );
                jobj.put("displayName", user.displayName() );
                jobj.put("age", user.age() );
                jobj.put("birthDate", user.birthDate() );
                jobj.put("firstName", user.firstName() );
                jobj.put("fullName", user.fullName() );
                jobj.put("gender", user.gender());
                jobj.put("lastName", user.lastName() );
                jobj.put("middleName", user.middleName() );
                jobj.put("location", user.location() );
                jobj.put("nick", user.nick() );
                jobj.put("userId", user.userId() );
                jobj.put("avatar128", user.getAvatarUrl(128,128) );
                jobj.put("avatar256", user.getAvatarUrl(256,256) );
            } catch (JSONException e) {
                e.printStackTrace();
                logDebug( "Can't convert MCSUser to json: " + e.getMessage() );
                return null;
            }

            return jobj;
        }
        return null;
    }

    static private String userTojson(MCSUser user) {
        JSONObject res = userToJsonObject(user);
        // Returns null when the user is null or conversion failed, and otherwise the compact JSON
        // text of the object.
        return res != null ? res.toString() : null;
    }

    static private String usersToJson( List<MCSUser> users ) {
        JSONArray resarray = new JSONArray();

        // Users that convert to null are skipped, so the array can be shorter than the input. An
        // empty list gives "[]".
        for ( MCSUser user : users ) {
            JSONObject obj = userToJsonObject(user);
            if ( obj != null )
                resarray.put(obj);
        }

        return resarray.toString();
    }

    static private JSONObject achievementToJsonObject(MCSAchievement achievement) {
        if ( achievement != null ) {
            // The filled object is returned from inside the try block. If any put throws, the
            // method falls through and returns null, as it does for a null achievement.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("achievementId", achievement.achievementId());
                jobj.put("currentSteps", achievement.currentSteps());
                jobj.put("totalSteps", achievement.totalSteps());
                jobj.put("description", achievement.description());
                jobj.put("name", achievement.name());
                jobj.put("isIncremental", achievement.isIncremental());
                jobj.put("completionPercent", achievement.completionPercent());
                jobj.put("state", achievement.state());

                return jobj;
            } catch (JSONException e) {
                e.printStackTrace();
                logDebug( "Can't convert MCSAchievement to json: " + e.getMessage() );
            }
        }
        return null;
    }

    static private JSONArray achievementsToJsonArray( List<MCSAchievement> achievements) {
        JSONArray array = new JSONArray();
        // A null list yields an empty array, so LoadAchievements still reports "[]" on success.
        if ( achievements != null ) {
            for (MCSAchievement achievement : achievements) {
                JSONObject jobj = achievementToJsonObject(achievement);
                if ( jobj != null ) array.put(jobj);
            }
        }
        return array;
    }
}
