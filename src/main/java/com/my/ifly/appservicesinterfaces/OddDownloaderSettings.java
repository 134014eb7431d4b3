/*
 * The uiSettings argument of IObbDownloader.Init. Its public fields are set one by one, and any
 * left unset stay null.
 */
package com.my.ifly.appservicesinterfaces;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The download screen's widgets, handed from the splash activity to the expansion-file downloader.
 */
public class OddDownloaderSettings {
    public Button PauseButton;
    public TextView StatusText;
    public ProgressBar ProgressBar;
    public View CellMessage;
    public Button WifiButton;
    public Button CellButton;
    public TextView MobileInfo;
}
