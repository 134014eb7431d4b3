/*
 * Stand-in for the MRGS consent (GDPR) screen. The maker's SDK is not fetched: the agreement is a
 * plain dialog on the given activity whose accept button reports userHasAcceptedGDPR(true); an
 * activity that can't show it (finishing or destroyed) gets errorShowingAgreement.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MRGSGDPR {

    public interface MRGSGDPRDelegate {
        void userHasAcceptedGDPR(boolean isAccepted);
        void errorShowingAgreement();
    }

    public static class MRGSGDPRFactory {
        public static MRGSGDPR getMRGSGDPR() {
            return new MRGSGDPR();
        }
    }

    private MRGSGDPRDelegate mDelegate;

    public void setDelegate(MRGSGDPRDelegate delegate) {
        mDelegate = delegate;
    }

    public void showDefaultAgreementAtActivity(Activity activity, String appId) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            mDelegate.errorShowingAgreement();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Agreement")
                .setMessage("Please accept the terms of use and the privacy policy of " + appId + " to continue.")
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDelegate.userHasAcceptedGDPR(true);
                    }
                })
                .show();
    }
}
