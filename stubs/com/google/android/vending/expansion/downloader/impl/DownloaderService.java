/*
 * Stand-in for the APK expansion downloader library's download service (not served by any
 * registry). Its licence check stands for Play licensing and always refuses, so no download ever
 * starts: on start and on a continue request the client gets STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService {
    private static final String TAG = "DownloaderService";

    private IDownloaderClient mClient;
    private int mState;
    private int mFlags;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** Names the receiver of retry alarms; a refused licence schedules none. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return DownloaderServiceMarshaller.CreateStub(this).getMessenger().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    /** No store answers here, so there is no signed licence response to verify: always refused. */
    private void checkLicence() {
        Log.w(TAG, "licence refused: no response to verify with the " + getPublicKey().length() + "-char key"
                + " and a " + getSALT().length + "-byte salt; flags " + mFlags);
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            mClient.onDownloadStateChanged(state);
        }
    }

    @Override
    public void setDownloadFlags(int flags) {
        // In this stub the flags are held only in this field, are lost with the service object and
        // change nothing; the library's service saves them in its download database.
        mFlags = flags;
    }

    @Override
    public void requestContinueDownload() {
        checkLicence();
    }

    @Override
    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    /** The new client gets the current state at once. */
    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        if (mState != 0) {
            mClient.onDownloadStateChanged(mState);
        }
    }
}
