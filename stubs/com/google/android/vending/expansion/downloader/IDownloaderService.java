/*
 * Stand-in for the APK expansion downloader library's service interface (not served by any
 * registry): the requests a client sends to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void setDownloadFlags(int flags);
    void requestContinueDownload();
    void requestPauseDownload();
    void onClientUpdated(Messenger clientMessenger);
}
