/*
 * Stand-in for the APK expansion downloader library's service marshaller (not served by any
 * registry): carries a client's requests to the download service as Messenger messages handled on
 * the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    private static final int MSG_FLAGS = 1, MSG_CONTINUE = 2, MSG_PAUSE = 3, MSG_CLIENT = 4;

    /** The sending end, used by the client. */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger replyTo) {
                Message m = Message.obtain(null, what, arg, 0);
                m.replyTo = replyTo;
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_FLAGS, flags, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_CONTINUE, 0, null);
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_PAUSE, 0, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_CLIENT, 0, clientMessenger);
            }
        };
    }

    /** The receiving end, used by the service (and by a test standing in for it). */
    public static IStub CreateStub(final IDownloaderService service) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLAGS: service.setDownloadFlags(msg.arg1); break;
                    case MSG_CONTINUE: service.requestContinueDownload(); break;
                    case MSG_PAUSE: service.requestPauseDownload(); break;
                    case MSG_CLIENT: service.onClientUpdated(msg.replyTo); break;
                }
            }
        });
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
