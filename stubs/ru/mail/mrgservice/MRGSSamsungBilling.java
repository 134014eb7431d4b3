/*
 * Stand-in for MRGS's Samsung in-app purchase helper. The IAP package is looked up with the package
 * manager; an installed one older than MIN_IAP_VERSION makes setIapListener report needUpgrade.
 * installIAP/installOrUpdateIAP open the store page with an ACTION_VIEW intent.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MRGSSamsungBilling {
    static final String IAP_PACKAGE = "com.sec.android.iap";
    static final String IAP_URL = "samsungapps://ProductDetail/" + IAP_PACKAGE;
    static final long MIN_IAP_VERSION = 4;

    public interface IapListener {
        void onError(boolean needInstall, boolean needUpdate);
        void needUpgrade(String iapUrl);
    }

    private static final MRGSSamsungBilling sInstance = new MRGSSamsungBilling();

    public static MRGSSamsungBilling instance() {
        return sInstance;
    }

    public static boolean isInstalledIapPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(IAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installIAP() {
        installOrUpdateIAP(IAP_URL);
    }

    public static void installOrUpdateIAP(String url) {
        MRGService.sAppContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setIapListener(IapListener listener) {
        try {
            if (MRGService.sAppContext.getPackageManager().getPackageInfo(IAP_PACKAGE, 0).getLongVersionCode() < MIN_IAP_VERSION) {
                listener.needUpgrade(IAP_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: nothing to upgrade
        }
    }

    public void stop() {
    }
}
