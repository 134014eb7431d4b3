/*
 * Stand-in for MRGS showcase, interstitial and fullscreen ads (ad services, not rebuilt). Loads
 * complete on the main looper (no ads without a network); opening one puts up a plain dialog (the
 * showcase titled as set) whose dismissal reports the view complete to that load's delegate.
 */
package ru.mail.mrgservice;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.mail.mrgservice.advertising.MRGSAdvert;

public class MRGSAdvertising {
    public enum AdvertisingType { SHOWCASE, INTERSTITIAL, FULLSCREEN }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType type, boolean hasAds, List<NativeAppwallBanner> banners);
        void onNoAd(AdvertisingType type);
        void onVideoComplete(AdvertisingType type);
        void onViewComplete(AdvertisingType type);
    }

    private static MRGSAdvertising sLastInstance;
    private final Context mContext;
    private final Map<AdvertisingType, LoadDelegate> mDelegates = new EnumMap<>(AdvertisingType.class);
    private final Map<AdvertisingType, Dialog> mOpen = new EnumMap<>(AdvertisingType.class);
    private String mShowcaseTitle;
    private boolean mShowcaseHideStatusBar;
    private boolean mFullscreenHideStatusBar;

    private MRGSAdvertising(Context context) {
        mContext = context;
    }

    public static MRGSAdvertising createInstance(Context context) {
        return sLastInstance = new MRGSAdvertising(context);
    }

    public static MRGSAdvertising getLastInstance() {
        return sLastInstance;
    }

    public void setShowcaseTitle(String title) {
        mShowcaseTitle = title;
    }

    public void setShowcaseHideStatusBar(boolean hide) {
        mShowcaseHideStatusBar = hide;
    }

    public void setFullscreenHideStatusBar(boolean hide) {
        mFullscreenHideStatusBar = hide;
    }

    public void loadShowcase(LoadDelegate delegate) {
        load(AdvertisingType.SHOWCASE, delegate);
    }

    public void loadInterstitial(LoadDelegate delegate) {
        load(AdvertisingType.INTERSTITIAL, delegate);
    }

    public void loadFullscreen(LoadDelegate delegate) {
        load(AdvertisingType.FULLSCREEN, delegate);
    }

    public void openShowcase() {
        open(AdvertisingType.SHOWCASE, mShowcaseTitle, mShowcaseHideStatusBar);
    }

    public void openInterstitial() {
        open(AdvertisingType.INTERSTITIAL, "Advertising", false);
    }

    public void openFullscreen() {
        open(AdvertisingType.FULLSCREEN, "Advertising", mFullscreenHideStatusBar);
    }

    public void closeShowcase() {
        close(AdvertisingType.SHOWCASE);
    }

    public void closeFullscreen() {
        close(AdvertisingType.FULLSCREEN);
    }

    public void releaseFullscreen() {
        mDelegates.remove(AdvertisingType.FULLSCREEN);
    }

    private void load(AdvertisingType type, LoadDelegate delegate) {
        mDelegates.put(type, delegate);
        MRGSAdvert.load(mContext, () -> delegate.onLoadComplete(type, true, new ArrayList<>()), () -> delegate.onNoAd(type));
    }

    private void open(AdvertisingType type, String title, boolean hideStatusBar) {
        Dialog dialog = MRGSAdvert.show(mContext, title, () -> {
            mOpen.remove(type);
            LoadDelegate delegate = mDelegates.get(type);
            if (delegate != null) {
                delegate.onViewComplete(type);
            }
        });
        if (hideStatusBar) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mOpen.put(type, dialog);
    }

    private void close(AdvertisingType type) {
        Dialog dialog = mOpen.get(type);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
