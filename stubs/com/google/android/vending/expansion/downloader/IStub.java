/*
 * Stand-in for the APK expansion downloader library's stub (not served by any registry): the
 * receiving end of a Messenger, connected to the download service on the client side.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();
    void connect(Context c);
    void disconnect(Context c);
}
