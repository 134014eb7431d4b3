/*
 * Hosts the Unity player and forwards its lifecycle and activity results to the Mrgs and social
 * wrappers, and also tells Tools and Downloader about creation. A static reference to the live
 * instance lets static code request one runtime permission at a time. RequestPermission stores a
 * single callback, and the answer is delivered once: immediately when the permission is already
 * held, or later from onRequestPermissionsResult. The window is made fullscreen with no title
 * before the Unity content is created, and immersive flags are reapplied each time focus returns.
 */
package com.my.ifly;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.my.ifly.mcsocial.MCSocialWrapper;
import com.my.ifly.mrgs.MrgsWrapper;
import com.my.ifly.tools.Downloader;
import com.my.ifly.tools.Tools;
import com.unity3d.player.UnityPlayerActivity;

public class StartActivity extends UnityPlayerActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case IFLY_REQUEST_PERSMISSIONS_CODE:
                // Only the first entry of grantResults counts, which matches the single permission
                // requested; an empty array, as when the request is interrupted, is treated as
                // denied.
                DispatchPermissionCallback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private static final int IFLY_REQUEST_PERSMISSIONS_CODE = 45132;
    /**
     * Set in onCreate and cleared in onDestroy; RequestPermission dereferences it, so it may only
     * be called while an instance exists.
     */
    private static StartActivity mActivity;

    public interface RequestPermissionCallback {
        void OnPermissionsResult(boolean isPermissionGranted);
    }

    /**
     * The stored callback is cleared before it is invoked, so each request is answered at most
     * once, even if the callback starts a new request.
     */
    private void DispatchPermissionCallback(boolean isPermissionGranted) {
        RequestPermissionCallback callback = mPermissionCallback;
        mPermissionCallback = null;
        if (callback != null) {
            callback.OnPermissionsResult(isPermissionGranted);
        }
    }

    private RequestPermissionCallback mPermissionCallback;

    /**
     * The work runs on the UI thread; a second call made before the first is answered replaces the
     * stored callback, and the earlier caller then gets no result.
     */
    public static void RequestPermission(final String permission, final RequestPermissionCallback callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mActivity.mPermissionCallback = callback;

                int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        permission);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{permission}, IFLY_REQUEST_PERSMISSIONS_CODE);

                } else {
                    mActivity.DispatchPermissionCallback(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MrgsWrapper.OnActivityResult(requestCode, resultCode, data);
        MCSocialWrapper.OnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        mActivity = this;
        // requestWindowFeature only works before content is set, so it comes ahead of
        // super.onCreate, where the Unity view is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Tools.OnCreate(this);
        super.onCreate(bundle);
        MrgsWrapper.Init(this);
        MCSocialWrapper.OnCreate(this);
        Downloader.OnCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field does not keep a destroyed activity reachable.
        mActivity = null;
        MCSocialWrapper.OnDestroy();
        MrgsWrapper.OnDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MCSocialWrapper.OnPause();
        MrgsWrapper.OnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Tools.OnResume();
        super.onResume();
        MCSocialWrapper.OnResume();
        MrgsWrapper.OnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MrgsWrapper.OnStart();
        MCSocialWrapper.OnStart();
    }

    @Override
    protected void onStop() {
        MCSocialWrapper.OnStop();
        MrgsWrapper.OnStop();
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky mode exists only from KitKat on, and it is reapplied whenever focus
        // returns because other windows can reset the system UI visibility.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUI();
        }
    }
}
