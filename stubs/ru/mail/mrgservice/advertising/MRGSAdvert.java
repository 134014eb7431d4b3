/*
 * Stand-in for an MRGS advert (an ad service, not rebuilt). A load completes on the main looper
 * after the call, and fails when the device has no network; showing it puts up a plain dialog whose
 * dismissal reports the advertising finished. The static helpers serve MRGSAdvertising too.
 */
package ru.mail.mrgservice.advertising;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MRGSAdvert {
    public interface LoadDelegate {
        void onAdvertisingLoaded();
        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate {
        void onAdvertisingFinished(boolean finished);
    }

    private final Context mContext;
    private LoadDelegate mLoadDelegate;
    private ShowDelegate mShowDelegate;
    private boolean mLoaded;

    public MRGSAdvert(Context context) {
        mContext = context;
    }

    public void setLoadDelegate(LoadDelegate delegate) {
        mLoadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        mShowDelegate = delegate;
    }

    public void loadContent() {
        load(mContext, () -> {
            mLoaded = true;
            mLoadDelegate.onAdvertisingLoaded();
        }, () -> mLoadDelegate.onAdvertisingLoadingError());
    }

    public boolean canShowContent() {
        return mLoaded;
    }

    public void showContent() {
        show(mContext, "Advertising", () -> mShowDelegate.onAdvertisingFinished(true));
    }

    /** Runs loaded or failed on the main looper, after the caller returns. */
    public static void load(Context context, Runnable loaded, Runnable failed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(network != null && network.isConnected() ? loaded : failed);
    }

    public static Dialog show(Context context, String title, Runnable dismissed) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage("Advertisement")
                .setPositiveButton(android.R.string.ok, null).setOnDismissListener(d -> dismissed.run()).create();
        dialog.show();
        return dialog;
    }
}
