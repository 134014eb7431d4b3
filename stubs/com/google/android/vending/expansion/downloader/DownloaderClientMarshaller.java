/*
 * Stand-in for the APK expansion downloader library's client marshaller (not served by any
 * registry). Starts the download service when the main expansion file is missing or empty, and
 * carries the service's state and progress to the client as Messenger messages on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int DOWNLOAD_REQUIRED = 2;
    private static final String EXTRA_PENDING_INTENT = "EPI";
    private static final int MSG_STATE = 1, MSG_PROGRESS = 2;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File main = new File(context.getObbDir(), "main." + versionCode + "." + pkg + ".obb");
        // This stub checks only the main expansion file, and any non-empty file counts as present;
        // the library's own check also consults its download records and the expected file sizes.
        if (main.length() > 0) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    /** The sending end, used by the service. */
    public static IDownloaderClient CreateProxy(final Messenger client) {
        return new IDownloaderClient() {
            private void send(Message m) {
                try {
                    client.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The body is empty in this stub, so nothing reaches the client; the library's proxy
            // forwards the service Messenger to the client.
            @Override
            public void onServiceConnected(Messenger m) {
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(Message.obtain(null, MSG_STATE, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Message m = Message.obtain(null, MSG_PROGRESS);
                Bundle b = new Bundle();
                b.putLong("total", progress.mOverallTotal);
                b.putLong("done", progress.mOverallProgress);
                m.setData(b);
                send(m);
            }
        };
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_STATE) {
                    client.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_PROGRESS) {
                    Bundle b = msg.getData();
                    client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("done")));
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            private boolean mBound;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(connection);
                    mBound = false;
                }
            }
        };
    }
}
