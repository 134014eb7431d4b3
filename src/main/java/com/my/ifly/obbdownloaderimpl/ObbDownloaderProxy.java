/*
 * Decides at launch whether the main activity can start at once or an OBB file must first be
 * downloaded, and drives the download screen in the meantime. Init checks the OBB path, then
 * starts the main activity, asks for storage permission, or creates the client stub and starts the
 * download service. The host forwards start, stop and permission results. The stub connects to the
 * service, onServiceConnected keeps a remote proxy, and state and progress callbacks update the
 * status text, progress bar, pause button and cellular prompt until completion hands off to the
 * main activity. All permission paths share a single pending callback.
 */
package com.my.ifly.obbdownloaderimpl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.my.ifly.appservicesinterfaces.IObbDownloader;
import com.my.ifly.appservicesinterfaces.OddDownloaderSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObbDownloaderProxy implements IDownloaderClient, IObbDownloader
{
    private static final String TAG = "ObbDownloaderProxy";

    private Activity mActivity;
    private IObbDownloader.Callbacks mCallbacks;

    // references to UI elements
    private TextView mStatusText;
    private ProgressBar mProgressBar;

    private Button mPauseButton;

    // user interface interaction
    private View mCellMessage;

    /**
     * Mirrors the pause button label, where true shows resume; the click handler reads it to
     * choose between continue and pause.
     */
    private boolean mStatePaused;
    /**
     * Allows one re-request after the first denial before the pending callback is told the
     * permission was refused; it is never reset, so this happens once per instance.
     */
    private boolean mIsFirstPermissionRequest = true;

    /**
     * Null until initDownloader runs, so OnStart and OnStop do nothing on paths that never
     * download.
     */
    private IStub mDownloaderClientStub;
    /**
     * Set only in onServiceConnected; the cellular and pause buttons reach the service through it.
     */
    private IDownloaderService mRemoteService;

    /**
     * The one pending permission handler; callRequestPermissionsCallback clears it before
     * invoking, so each request is answered once.
     */
    private IRequestPermissionsCallback mRequestPermissionsCallback;

    /**
     * Request code that onRequestPermissionsResult matches to route the storage permission answer.
     */
    private static final int START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE = 98453;

    @Override
    public void OnStart()
    {
        // No stub exists before initDownloader, so this is skipped when no download was started.
        if(mDownloaderClientStub != null)
            mDownloaderClientStub.connect(mActivity);
    }

    @Override
    public void OnStop()
    {
        if(mDownloaderClientStub != null)
            mDownloaderClientStub.disconnect(mActivity);
    }

    @Override
    public void Init(Activity activity, boolean enableObbPackFile, IObbDownloader.Callbacks callbacks, OddDownloaderSettings uiSettings)
    {
        // Stored first because every branch below, and the permission callbacks, read these
        // fields.
        mActivity = activity;
        mCallbacks = callbacks;

        // With OBB packing off, no UI is set up and no download runs.
        if(!enableObbPackFile)
        {
            callbacks.startMainActivity();
            return;
        }

        // Must run before any downloader path, since initDownloader and the state callbacks use
        // the widgets it assigns.
        initUi(uiSettings);

        log("create...");

        // Only existence is checked here; an existing but empty file takes the read branch, where
        // canReadObb fails on it and permission is requested.
        if(!hasObbFile())
        {
            log("no obb, try download...");
            // Probes by opening the target path for append.
            if(canWriteObb())
            {
                initDownloader();
            }
            else
            {
                log("can't write OBB file,request permissions...");
                requestWritePermissions(new IRequestPermissionsCallback()
                {
                    @Override
                    public void OnRequestCompleted(boolean isGranted)
                    {
                        if(isGranted)
                        {
                            log("got write permissions, start downloaded");
                            initDownloader();
                            // A grant from the dialog comes after every start, so connect now.
                            mDownloaderClientStub.connect(mActivity);
                        }
                        else
                        {
                            log("can't get write permissions, finish");
                            // Without storage access the file cannot be obtained, so the activity
                            // closes.
                            mActivity.finish();
                        }
                    }
                });
            }
        }
        else
        {
            log("has obb, start unity...");
            // Reading one byte proves both access and that the file is not empty.
            if(canReadObb())
            {
                log("can read obb, start");
                mCallbacks.startMainActivity();
            }
            else
            {
                log("can't read obb, request permissions");
                requestWritePermissions(new IRequestPermissionsCallback()
                {
                    @Override
                    public void OnRequestCompleted(boolean isGranted)
                    {
                        if(isGranted)
                        {
                            log("got permissions, start unity");
                            mCallbacks.startMainActivity();
                        }
                        else
                        {
                            log("can't get write permissions, finish");
                            mActivity.finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean IsPrefferedImplementation()
    {
        return true;
    }

    /**
     * Reached on STATE_COMPLETED. If the finished file is readable the main activity starts at
     * once; otherwise the download widgets are hidden so only the permission dialog remains, and
     * the answer decides between launch and finish.
     */
    private void onDownloadFileCompleted()
    {
        if(canReadObb())
        {
            mCallbacks.startMainActivity();
        }
        else
        {
            mCellMessage.setVisibility(View.GONE);

            mProgressBar.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);

            requestWritePermissions(new IRequestPermissionsCallback()
            {
                @Override
                public void OnRequestCompleted(boolean isGranted)
                {
                    if(isGranted)
                        mCallbacks.startMainActivity();
                    else
                        mActivity.finish();
                }
            });
        }
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        // Null for states that getStateDescription does not map, in which case the status text
        // keeps its previous value.
        String desc = getStateDescription(newState);

        log("download state changed to: " + desc + "(" + newState + ")");

        // Only the four wifi and cellular pause states show the cellular prompt; every other state
        // hides it.
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;

        // indeterminate sets the progress bar mode: spinning while idle, connecting or fetching
        // the URL, and determinate while downloading or stopped.
        switch(newState)
        {
            case IDownloaderClient.STATE_IDLE:
                indeterminate = true;
                paused = false;
                break;

            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                indeterminate = true;
                paused = false;
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                indeterminate = false;
                paused = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                paused = true;
                indeterminate = false;
                break;

            // Returns before the UI updates below, so on completion the widgets are left to
            // onDownloadFileCompleted.
            case IDownloaderClient.STATE_COMPLETED:
                onDownloadFileCompleted();
                return;

            // Unknown codes show as paused with a spinning bar.
            default:
                paused = true;
                indeterminate = true;
        }

        int newCellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != newCellMessageVisibility)
        {
            mCellMessage.setVisibility(newCellMessageVisibility);
        }

        // Syncs the label and mStatePaused with the state the service reports, overriding the
        // immediate flip done by a click.
        setButtonPausedState(paused);

        if(desc != null)
            mStatusText.setText(desc);

        mProgressBar.setIndeterminate(indeterminate);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Both sizes are shifted right by 8 (divided by 256) so byte counts fit the int range of
        // ProgressBar; for example, a total of 4294967296 bytes becomes 16777216.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));

        // The percentage uses the unshifted longs: 1500 of 6000 bytes gives 150000 / 6000 = 25,
        // shown as "25%".
        String percentStr = Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%";

        mStatusText.setText(mActivity.getString(R.string.obb_downloader_download, percentStr));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the storage request code is handled; other codes are ignored.
        switch(requestCode)
        {
            case START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array counts as a denial.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    callRequestPermissionsCallback(true);
                }
                else if(mIsFirstPermissionRequest)
                {
                    // The first denial shows the explanation dialog again with the same pending
                    // callback; a second denial reports false.
                    mIsFirstPermissionRequest = false;
                    requestWritePermissions(mRequestPermissionsCallback);
                }
                else
                {
                    callRequestPermissionsCallback(false);
                }
                break;
        }
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        // Wraps the service messenger in a proxy, then sends the stub's messenger so the service
        // knows where to deliver state and progress callbacks.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Maps a state code to its localized text; any code not listed returns null.
     */
    private String getStateDescription(int stateCode)
    {
        String stringResult = null;

        switch(stateCode){
            case IDownloaderClient.STATE_IDLE:
                stringResult = mActivity.getResources().getString(R.string.state_idle);
                break;

            case IDownloaderClient.STATE_FETCHING_URL:
                stringResult=mActivity.getResources().getString(R.string.state_fetching_url);
                break;

            case IDownloaderClient.STATE_CONNECTING:
                stringResult= mActivity.getResources().getString(R.string.state_connecting);
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                stringResult = mActivity.getResources().getString(R.string.state_downloading);
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
                stringResult = mActivity.getResources().getString(R.string.state_failed_cancelled);
                break;

            case IDownloaderClient.STATE_FAILED:
                stringResult = mActivity.getResources().getString(R.string.state_failed);
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                stringResult = mActivity.getResources().getString(R.string.state_failed_fetching_url);
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                stringResult=mActivity.getResources().getString(R.string.state_failed_unlicensed);
                break;

            // Both of these states share the wifi-disabled text.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                stringResult=mActivity.getResources().getString(R.string.state_paused_wifi_disabled);
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                stringResult=mActivity.getResources().getString(R.string.state_paused_by_request);
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
                stringResult=mActivity.getResources().getString(R.string.state_paused_roaming);
                break;

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                stringResult=mActivity.getResources().getString(R.string.state_paused_sdcard_unavailable);
                break;

            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                stringResult = mActivity.getResources().getString(R.string.state_paused_network_unavailable);
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                stringResult = mActivity.getResources().getString(R.string.state_paused_wifi_disabled);
                break;

            // This state uses the wifi-unavailable text, unlike the other cellular-related states.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                stringResult = mActivity.getResources().getString(R.string.state_paused_wifi_unavailable);
                break;

            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                stringResult = mActivity.getResources().getString(R.string.state_failed_sdcard_full);
                break;

            case IDownloaderClient.STATE_COMPLETED:
                stringResult=mActivity.getResources().getString(R.string.state_completed);
                break;
        }

        return stringResult;
    }

    private void initDownloader()
    {
        log("try start download...");

        // The stub is created before the service starts; it connects through the replayed
        // OnStart, or at once after a grant from the dialog.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
        // The download widgets become visible only from here, after initUi hid them.
        mProgressBar.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.VISIBLE);
        mStatusText.setVisibility(View.VISIBLE);

        // Shows the pause label until the first state change arrives.
        setButtonPausedState(false);

        tryStartDownload();
    }

    /**
     * Takes the widgets the host supplies, sets their texts, hides the download widgets and wires
     * the buttons; mActivity must already be set.
     */
    private void initUi(OddDownloaderSettings uiSettings)
    {
        mPauseButton = uiSettings.PauseButton;
        mStatusText = uiSettings.StatusText;
        mProgressBar = uiSettings.ProgressBar;
        mCellMessage = uiSettings.CellMessage;

        Button wifiSettingsButton = uiSettings.WifiButton;
        wifiSettingsButton.setText(mActivity.getResources().getString(R.string.btn_open_wifi));

        Button cellSettingsButton = uiSettings.CellButton;
        cellSettingsButton.setText(mActivity.getResources().getString(R.string.btn_use_cell));

        TextView dashboardMessage = uiSettings.MobileInfo;
        dashboardMessage.setText(mActivity.getResources().getString(R.string.obb_downloader_allow_mobile));

        mStatusText.setText("");
        // Progress starts at 0 of 100 until onDownloadProgress rescales the maximum.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mCellMessage.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mStatusText.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);

        wifiSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system wifi settings so the user can enable wifi instead of using
                // mobile data.
                mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        cellSettingsButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the proxy kept by onServiceConnected to allow cellular data and resume the
                // paused download, then hides the prompt.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });

        mPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The label flips at once without waiting for the service; the next state change
                // sets it again. Before the service connects there is nothing to pause.
                if(mRemoteService==null)
                {
                    return;
                }
                if(mStatePaused)
                {
                    mRemoteService.requestContinueDownload();
                }
                else
                {
                    mRemoteService.requestPauseDownload();
                }
                setButtonPausedState(!mStatePaused);
            }
        });
    }

    /**
     * Keeps the flag and the button label in step; true shows resume.
     */
    private void setButtonPausedState(boolean paused)
    {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.btn_resume : R.string.btn_pause;
        mPauseButton.setText(stringResourceID);
    }

    private boolean hasObbFile()
    {
        File obb = getObbFile();

        // Also false when the OBB directory is missing or the package lookup fails, not only when
        // the file is absent.
        return obb!=null && obb.exists();
    }

    /**
     * Builds the path main.<versionCode>.<packageName>.obb in the app's OBB directory; for
     * example, version 12 of com.example.app gives main.12.com.example.app.obb. Returns null if
     * the directory does not exist or the package info cannot be read.
     */
    private File getObbFile()
    {
        File obbDir = mActivity.getObbDir();

        if(!obbDir.exists())
            return null;

        String packageName = mActivity.getPackageName();

        try
        {
            int versionCode = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;

            String fileName = "main." + versionCode + "." + packageName + ".obb";

            return new File(obbDir, fileName);
        } catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a pending intent that relaunches this same activity with its launch action and
     * categories for the service's notification, then asks the library whether a download is
     * needed.
     */
    private void tryStartDownload()
    {
        try
        {
            Intent launching_intent = mActivity.getIntent();

            Intent notifierIntent = new Intent(mActivity, mActivity.getClass());
            // NEW_TASK with CLEAR_TOP brings the existing activity forward instead of stacking
            // another copy.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifierIntent.setAction(launching_intent.getAction());

            if(launching_intent.getCategories()!=null)
            {
                for(String category : launching_intent.getCategories())
                    notifierIntent.addCategory(category);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, ObbDownloaderService.class);

            log("startResult=" + startResult);

            // When no download is needed, the main activity starts straight away; otherwise the
            // state callbacks drive the UI.
            if(startResult== DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                log("start unity");
                mCallbacks.startMainActivity();
            }
            else
            {
                log("wait for download");
            }

        }
        catch(PackageManager.NameNotFoundException e)
        {
            // Only logged; the screen stays as initDownloader left it.
            e.printStackTrace();
        }
    }

    /**
     * True when the OBB path can be opened for writing; false when the path cannot be built or
     * opening throws.
     */
    private boolean canWriteObb()
    {
        File obbFile = getObbFile();
        if(obbFile!=null)
        {
            try
            {
                // Append mode leaves existing content intact. An empty file it creates is deleted
                // again, so it can't count as a present OBB if the download then fails.
                boolean existed = obbFile.exists();
                FileOutputStream f = new FileOutputStream(obbFile, true);
                f.close();
                if(!existed)
                {
                    obbFile.delete();
                }
                return true;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores the callback first, so that the immediate-grant path and a later
     * onRequestPermissionsResult answer the same handler.
     */
    private void requestWritePermissions(IRequestPermissionsCallback callback)
    {
        mRequestPermissionsCallback = callback;

        // When the permission is already granted, the callback runs synchronously, before this
        // method returns.
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // The dialog cannot be cancelled, so the user must choose: OK opens the system prompt,
            // and Cancel closes the activity without calling the callback.
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.write_permission_explain_title))
                    .setMessage(mActivity.getString(R.string.write_permission_explain_message))
                    .setCancelable(false)
                    .setPositiveButton(mActivity.getString(R.string.write_permission_explain_btn_ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, START_ACTIVITY_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })

                    .setNegativeButton(mActivity.getString(R.string.write_permission_explain_btn_cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mActivity.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
        {
            callRequestPermissionsCallback(true);
        }
    }

    /**
     * Opens the file and reads one byte; an empty file (read returns -1) or any exception on open
     * or read yields false.
     */
    private boolean canReadObb()
    {
        File obbFile = getObbFile();

        if(obbFile!=null)
        {
            try
            {
                InputStream s = new FileInputStream(obbFile);

                int abyte = s.read();

                s.close();

                return abyte!=-1;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void log(String message)
    {
        Log.d(TAG, message);
    }

    private void callRequestPermissionsCallback(boolean isGranted)
    {
        IRequestPermissionsCallback callback = mRequestPermissionsCallback;
        // Cleared before invoking, so a callback that starts a new request can store its own
        // handler without it being wiped afterwards.
        mRequestPermissionsCallback = null;
        callback.OnRequestCompleted(isGranted);
    }

    /**
     * Single-method result handler for the storage permission flow.
     */
    private interface IRequestPermissionsCallback
    {
        void OnRequestCompleted(boolean isGranted);
    }
}
