/*
 * Support dialog that, when shown, takes on the system UI visibility flags of the activity that
 * opened it, so bars hidden by the activity stay hidden while the dialog is up.
 */
package com.my.ifly.mrgsserviceimpl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import ru.mail.mrgservice.MRGSMyComSupportDialog;

public class MRGSMyComSupportDialogExt extends MRGSMyComSupportDialog {

	private Activity mActivity;

	public MRGSMyComSupportDialogExt(Activity context, String defaultMessage, boolean previousQuestions) {
		super(context, defaultMessage, previousQuestions);
		mActivity = context;
	}

	@SuppressLint("NewApi")
	private void copySystemUiVisibility() {
		// The copy runs only on KitKat or later; older devices show the dialog with its default
		// flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(mActivity.getWindow().getDecorView().getSystemUiVisibility());
		}
	}

	// shown unfocusable until the activity's system UI visibility is copied over
	@Override
	public void show() {		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        copySystemUiVisibility();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
