/*
 * Acts as a static bridge that forwards social network calls and activity lifecycle events to a
 * single ISocialProxy implementation. These calls cover login, profiles, invites, wall posts,
 * achievements and leaderboards. The implementation is chosen in OnCreate through ServiceLoader
 * and is given the activity there. Every other method calls the proxy without a null check, so
 * OnCreate must have found an implementation first or they throw NullPointerException. Callback
 * objects are passed through unchanged, so results arrive however the implementation delivers
 * them.
 */
package com.my.ifly.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.my.ifly.appservicesinterfaces.ISocialProxy;

import java.util.List;
import java.util.ServiceLoader;

public class MCSocialWrapper {

    private static final String TAG = "Unity MCSOCIAL Wrapper";
    private static ISocialProxy mProxy;

    public MCSocialWrapper() {
    }

    //Events
    public static void Init()
    {

    }
    public static void OnCreate(Activity activity)
    {
        // The chosen proxy is kept across activity recreations, so later OnCreate calls do not
        // call Init again with the new activity.
        if(mProxy == null)
        {

            // If no implementation reports itself preferred, the last one listed is used.
            for(ISocialProxy p :ServiceLoader.load(ISocialProxy.class))
            {
                mProxy = p;
                if(p.IsPrefferedImplementation()) {
                    break;
                }
            }
            if(mProxy != null) {
                mProxy.Init(activity);
            }
            else {
                Log.e(TAG,"Can't find ISocialProxy implementation");
            }
        }
    }
    public static void OnStart()
    {
        mProxy.OnStart();
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        mProxy.OnActivityResult(requestCode,resultCode,data);
    }

    public static void OnResume()
    {
        mProxy.OnResume();
    }
    public static void OnPause()
    {
        mProxy.OnPause();
    }
    public static void OnStop() {
        mProxy.OnStop();
    }
    public static void OnDestroy() {
        mProxy.OnDestroy();
    }



    //Methods

    public static void GetAuthInfo(int socType, ISocialProxy.AuthInfoCallbacks cb)
    {
        // socType is passed through unchanged, and the proxy interprets it.
        mProxy.GetAuthInfo(socType,cb);
    }

    public static int GetSocialId(int socType) {
        return  mProxy.GetSocialId(socType);
    }


    public static void LoadAchievements(ISocialProxy.GenericDataCallbacks cb)
    {
        mProxy.LoadAchievements(cb);
    }

    public static void IncrementAchievement(String achievement, int steps, ISocialProxy.GenericStatusCallbacks cb)
    {
        mProxy.IncrementAchievement(achievement,steps,cb);
    }

    public static void SetAchievementSteps(String achievement, int steps , ISocialProxy.GenericStatusCallbacks cb)
    {
        mProxy.SetAchievementSteps(achievement,steps,cb);
    }
    public static void UnlockAchievement(String achievement, ISocialProxy.GenericStatusCallbacks cb)
    {
        mProxy.UnlockAchievement(achievement,cb);
    }


    public static void InviteUsers(int socType,String title, String message, ISocialProxy.InviteCallbacks cb)
    {
        mProxy.InviteUsers(socType,title,message,cb);
    }
    public static void IsLoggedIn(int socType, ISocialProxy.LoggedInCallback cb)
    {
        mProxy.IsLoggedIn(socType,cb);
    }
    public static void Login(int socType, ISocialProxy.LoginCallbacks cb)
    {
        mProxy.Login(socType,cb);
    }
    public static void Logout(int socType, ISocialProxy.LoggedInCallback cb)
    {
        mProxy.Logout(socType,cb);
    }

    public static void PostOnWall(int socType, String message, String link, String linkName, String linkCaption, String linkDesc, String picture,ISocialProxy.PostCallbacks cb)
    {
        // The arguments are reordered: callers give link second, but the proxy receives it after
        // linkDesc, so the two signatures use different orders.
        mProxy.PostOnWall(socType,message,linkName,linkCaption,linkDesc,link,picture,cb);
    }

    public static void RequestFriends(int socType, ISocialProxy.ProfileCallbacks cb)
    {
        mProxy.RequestFriends(socType,cb);
    }
    public static void RequestOtherProfiles(int socType, List<String> friendsId, ISocialProxy.ProfileCallbacks cb) {

        mProxy.RequestOtherProfiles(socType,friendsId,cb);
    }
    /**
     * Single-user variant of RequestOtherProfiles, taking one user id instead of a list.
     */
    public static void RequrestOtherProfile(int socType, String userId, ISocialProxy.ProfileCallbacks cb) {

        mProxy.RequrestOtherProfile(socType,userId,cb);
    }
    public static void RequestProfile(int socType, ISocialProxy.ProfileCallbacks cb) {

        mProxy.RequestProfile(socType,cb);
    }

    public static void ShowAchievements()
    {
        mProxy.ShowAchievements();
    }

    public static void SubmitScore(String tableId, int score)
    {
        // The score goes to the board named by tableId, the same identifier ShowLeaderboard takes.
        mProxy.SubmitScore(tableId,score);
    }
    public static void ShowLeaderboard(String tableId)
    {
        mProxy.ShowLeaderboard(tableId);
    }
    public static void ShowLeaderboards()
    {
        mProxy.ShowLeaderboards();
    }





}
