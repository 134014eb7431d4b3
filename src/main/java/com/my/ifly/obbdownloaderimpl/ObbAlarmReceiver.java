/*
 * Ignores the intent's contents: every broadcast it receives leads to the same check-and-start
 * call for ObbDownloaderService.
 */
package com.my.ifly.obbdownloaderimpl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.my.ifly.IFlyActivity;

/**
 * Receives the download service's alarms and restarts the download if it is still required; the
 * download notification then reopens the splash activity.
 */
public class ObbAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated alarms reuse one
            // PendingIntent, updated in place, rather than add new ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, IFlyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, ObbDownloaderService.class);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // The exception is only printed, so a failed package lookup ends this alarm without a
            // restart.
            e.printStackTrace();
        }
    }
}
