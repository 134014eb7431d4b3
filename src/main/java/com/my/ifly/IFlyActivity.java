/*
 * Runs a launch screen that first asks a consent service for GDPR acceptance and only then starts
 * the Facebook events wrapper and an OBB downloader. Implementations of the consent and downloader
 * interfaces are found through ServiceLoader. The first one that reports itself preferred is
 * taken, or else the last one listed. The activity's views are gathered into a settings object
 * handed to the downloader, which reports back through the Callbacks interface this class
 * implements. The mStarted flag bridges the asynchronous consent result and the lifecycle, so the
 * downloader sees OnStart even when it is created after onStart has already run. startMainActivity
 * swaps to StartActivity without animation and closes this screen.
 */
package com.my.ifly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.my.ifly.appservicesinterfaces.IMrgsProxy;
import com.my.ifly.appservicesinterfaces.IObbDownloader;
import com.my.ifly.appservicesinterfaces.OddDownloaderSettings;
import com.my.ifly.fbevents.FBEventsProxy;

import java.util.ServiceLoader;

import ru.lenovo.banner_2;

public class IFlyActivity extends Activity implements IObbDownloader.Callbacks {

    private static final String TAG = "IFlyActivity";
    private IObbDownloader mProxy;




    /**
     * Hides the progress bar, cell info, status text and pause button so no downloader widgets
     * show while consent is pending; the Wi-Fi and cell buttons are left as the layout defines
     * them.
     */
    private void HideLayout()
    {
        findViewById(R.id.obbDownloaderProgress).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderCellInfo).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderStatus).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderPauseButton).setVisibility(View.GONE);

    }

    /**
     * Walks every registered provider; if none reports itself preferred the last one wins, and if
     * none is registered it logs an error and returns null, which onCreate dereferences directly.
     */
    private static IMrgsProxy LoadMrgsProxy()
    {
        IMrgsProxy proxy = null;
        for(IMrgsProxy p  : ServiceLoader.load(IMrgsProxy.class))
        {
            proxy = p;
            if(proxy.IsPrefferedImplementation()) {
                break;
            }
        }
        if(proxy == null) {
            Log.e(TAG, "Can't find IMrgsProxy implementation");
        }
        return proxy;
    }


    /**
     * Same selection rule as LoadMrgsProxy, applied to the downloader interface.
     */
    private static IObbDownloader LoadProxy()
    {
        IObbDownloader proxy = null;
        for(IObbDownloader p  : ServiceLoader.load(IObbDownloader.class))
        {
            proxy = p;
            if(proxy.IsPrefferedImplementation()) {
                break;
            }
        }
        if(proxy == null) {
            Log.e(TAG, "Can't find IObbDownloader implementation");
        }
        return proxy;
    }

    /**
     * Builds a new settings object on each call from views in activity_ifly, so it only works
     * after setContentView; before that every lookup would return null.
     */
    public OddDownloaderSettings GetSettings() {
        OddDownloaderSettings settings = new OddDownloaderSettings();
        settings.PauseButton = findViewById(R.id.obbDownloaderPauseButton);
        settings.StatusText = findViewById(R.id.obbDownloaderStatus);
        settings.ProgressBar = findViewById(R.id.obbDownloaderProgress);
        settings.CellMessage = findViewById(R.id.obbDownloaderCellInfo);
        settings.WifiButton = findViewById(R.id.obbDownloaderBtnWifi);
        settings.CellButton = findViewById(R.id.obbDownloaderBtnCell);
        settings.MobileInfo = findViewById(R.id.textView);
        return settings;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        banner_2.lenovo(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifly);
        // Runs after setContentView because the views must exist before they can be hidden.
        HideLayout();

        Log.d(TAG, "Try show GDPR...");
        // The consent answer can arrive after onStart has run, so the downloader is created inside
        // this callback rather than directly in onCreate.
        LoadMrgsProxy().ShowGdpr(this, getResources().getString(R.string.mrgs_app_id), new IMrgsProxy.GdprCallback() {
            @Override
            public void OnGdprResult(boolean isGDPRAccepted) {
                if (isGDPRAccepted) {
                    Log.d(TAG, "GDPR result == TRUE, start app");
                    //Activate FBEvents
                    FBEventsProxy.Init(getApplicationContext());

                    OddDownloaderSettings settings = GetSettings();
                    mProxy = LoadProxy();
                    // This activity is passed twice, once as the context and once as the Callbacks
                    // receiver, together with the enableObbPackFile resource flag.
                    mProxy.Init(IFlyActivity.this, IFlyActivity.this.getResources().getBoolean(R.bool.enableObbPackFile), IFlyActivity.this, settings);


                    // onStart skipped forwarding while mProxy was still null, so the start is
                    // replayed here if the activity is currently started.
                    if (mStarted) {
                        mProxy.OnStart();
                    }
                } else {
                    Log.e(TAG, "GDPR result == FALSE, kill app");
                    // Declining consent closes the screen without creating the downloader or the
                    // events logger.
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // mProxy is assigned only after GDPR consent is accepted; an answer that comes before
        // that is dropped, since Init checks the permission again.
        if (mProxy != null) {
            mProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * True between onStart and onStop; the consent callback reads it to decide whether to replay
     * OnStart.
     */
    private boolean mStarted;
    @Override
    protected void onStart() {
        mStarted=true;
        if(mProxy!=null) {
            mProxy.OnStart();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        mStarted=false;
        if(mProxy!=null) {
            mProxy.OnStop();
        }
        super.onStop();
    }

    public void startMainActivity()
    {
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }






}
