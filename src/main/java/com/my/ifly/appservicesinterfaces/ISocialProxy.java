/*
 * Declares the social backend. After Init and lifecycle forwarding it offers sign-in, profile,
 * wall-post and invite calls keyed by an int type, plus achievement and leaderboard calls that
 * take no type. Each asynchronous call reports through a one-method callback, so a result may
 * arrive after the call returns. Callbacks carry a success flag together with a JSON string, an
 * error message or a code.
 */
package com.my.ifly.appservicesinterfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Social networks behind MCSocialWrapper; found through ServiceLoader. socType picks the network.
 */
public interface ISocialProxy {

    interface LoginCallbacks {
        void OnLoginCallback(boolean success, String error);
    }

    interface LoggedInCallback {
        void OnLoggedInResult(boolean isLoggedIn);
    }

    interface ProfileCallbacks {
        void OnProfileCallback(boolean success, String profileJson, String error);
    }

    interface PostCallbacks {
        void OnPostOnWallCompleted(boolean success, String error);
    }

    interface InviteCallbacks {
        void OnInviteCompleted(boolean success, String invitedIdsJson, String error);
    }

    /**
     * Unlike the other callbacks these carry an int code; MCSocialWrapperTest expects 0 on
     * success, 1 when Play services are missing and 4 when signed out.
     */
    interface GenericDataCallbacks {
        void OnCompleted(boolean success, String dataJson, int errorCode, String error);
    }

    interface GenericStatusCallbacks {
        void OnCompleted(boolean success, int errorCode, String error);
    }

    interface AuthInfoCallbacks {
        void OnAuthInfoCallback(boolean success, String authInfoJson);
    }

    boolean IsPrefferedImplementation();
    void Init(Activity activity);
    void OnStart();
    void OnStop();
    void OnPause();
    void OnResume();
    void OnActivityResult(int requestCode, int resultCode, Intent data);
    void OnDestroy();

    /**
     * MCSocialWrapperTest expects types 1 and 7 to return themselves once signed in, and the
     * unknown type 9 to return 0.
     */
    int GetSocialId(int socType);
    void GetAuthInfo(int socType, AuthInfoCallbacks cb);
    void Login(int socType, LoginCallbacks cb);
    /**
     * Logout answers through LoggedInCallback with the state it leaves behind; MCSocialWrapperTest
     * expects false, even on a second Logout.
     */
    void Logout(int socType, LoggedInCallback cb);
    void IsLoggedIn(int socType, LoggedInCallback cb);

    void RequestProfile(int socType, ProfileCallbacks cb);
    void RequrestOtherProfile(int socType, String userId, ProfileCallbacks cb);
    void RequestOtherProfiles(int socType, List<String> userIds, ProfileCallbacks cb);
    void RequestFriends(int socType, ProfileCallbacks cb);

    /**
     * MCSocialWrapperTest expects the third argument as the post dialog's title and the fourth,
     * fifth and second as its lines, in that order.
     */
    void PostOnWall(int socType, String message, String name, String caption, String description, String linkURL, String mediaURL, PostCallbacks cb);
    void InviteUsers(int socType, String message, String data, InviteCallbacks cb);

    void LoadAchievements(GenericDataCallbacks cb);
    void UnlockAchievement(String achievement, GenericStatusCallbacks cb);
    void IncrementAchievement(String achievement, int steps, GenericStatusCallbacks cb);
    void SetAchievementSteps(String achievement, int steps, GenericStatusCallbacks cb);
    void ShowAchievements();

    void SubmitScore(String tableId, int score);
    void ShowLeaderboard(String tableId);
    void ShowLeaderboards();
}
