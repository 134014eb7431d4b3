/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not on these machines).
 * connect() signs the player in (a plain sign-in service, no accounts) and connects; the optional
 * sign-in mode connects only a player signed in before, else fails with SIGN_IN_REQUIRED and a
 * sign-in resolution; disconnect signs out. Without Play services on the device connecting fails.
 * Results reach the callbacks on the main looper.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;
    private static final int SIGN_IN_MODE_REQUIRED = 1;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        /**
         * This stub never calls onConnectionSuspended; the Play services client calls it when its
         * service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) { mContext = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final Builder mBuilder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected, mConnecting;
    private boolean mSignedIn;

    private GoogleApiClient(Builder builder) { mBuilder = builder; }

    public void connect() { connect(SIGN_IN_MODE_REQUIRED); }

    public void connect(final int signInMode) {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        mMainHandler.post(() -> {
            if (!mConnecting) return; // disconnected meanwhile
            mConnecting = false;
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mBuilder.mContext);
            if (code == ConnectionResult.SUCCESS) {
                if (signInMode != SIGN_IN_MODE_OPTIONAL) mSignedIn = true;
                else if (!mSignedIn) code = ConnectionResult.SIGN_IN_REQUIRED;
            }
            if (code == ConnectionResult.SUCCESS) {
                mConnected = true;
                for (ConnectionCallbacks c : mBuilder.mCallbacks) c.onConnected(null);
                return;
            }
            ConnectionResult result = code != ConnectionResult.SIGN_IN_REQUIRED ? new ConnectionResult(code)
                    : new ConnectionResult(code, PendingIntent.getActivity(mBuilder.mContext, 0,
                            new Intent("com.google.android.gms.SIGN_IN").setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE),
                            PendingIntent.FLAG_IMMUTABLE));
            for (OnConnectionFailedListener l : mBuilder.mFailedListeners) l.onConnectionFailed(result);
        });
    }

    public boolean isConnected() { return mConnected; }
    public boolean isConnecting() { return mConnecting; }

    /**
     * Play services' disconnect does not sign the user out; this stub clears mSignedIn, so a later
     * optional-mode connect fails with SIGN_IN_REQUIRED.
     */
    public void disconnect() {
        mConnected = mConnecting = false;
        mSignedIn = false;
    }
}
