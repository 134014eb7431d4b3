/*
 * Stand-in for the MCSocial library's Google network base: its GoogleApiClient is run by
 * MCSGoogleQueue, and the player is signed in while that client is connected. Without Play
 * services on the device every request fails with a service problem.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class MCSGooglePlus extends MCSocial implements GoogleApiClient.ConnectionCallbacks {
    public interface IsLoggedInCallback { void onResult(boolean isLoggedIn); }
    public interface GetAuthInfoCallback { void onResult(MCSAuthInfo authInfo); }

    private static final int RC_RESOLVE_SERVICES = 9002;
    MCSGoogleQueue mQueue;

    public void attachGameActivity(Activity activity) {
        if (mQueue == null) mQueue = new MCSGoogleQueue();
        mLoggedIn = false; // a new client, not connected yet
        mQueue.init(new GoogleApiClient.Builder(activity).addConnectionCallbacks(this), activity);
    }

    public void detachGameActivity() { mQueue.stop(); }

    @Override
    public void onConnected(Bundle connectionHint) { startSession(); }

    @Override
    public void onConnectionSuspended(int cause) { mLoggedIn = false; }

    private static MCSocialException missingServices() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getAppContext());
        return code == ConnectionResult.SUCCESS ? null : new MCSGoogleConnectionException(code);
    }

    @Override
    MCSocialException problem() {
        MCSocialException e = missingServices();
        return e != null ? e : super.problem();
    }

    @Override
    public void login(LoginCallback cb) {
        MCSocialException e = missingServices();
        if (e != null) cb.onError(this, e);
        else mQueue.connectApiClient(this, cb);
    }

    @Override
    public void logout() {
        mLoggedIn = false;
        mQueue.stop();
        mQueue.disconnectApiClient();
    }

    public void isLoggedInAsync(IsLoggedInCallback cb) { cb.onResult(isLoggedIn()); }
    public void getAuthInfoAsync(GetAuthInfoCallback cb) { cb.onResult(getAuthInfo()); }

    /** Shows Play services' own error dialog, which offers to install them. */
    public static void tryResolveServiceProblem(MCSGoogleConnectionException e) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(e.getCode(), MCSLifecycle.sActivity, RC_RESOLVE_SERVICES);
        if (dialog != null) dialog.show();
    }
}
