/*
 * Stand-in for the MRGS support dialog (the support server is not rebuilt). It shows its default
 * message and the category when one is set; since no server answers, it reports the error to the
 * listener and, unless the listener handles it, shows the error title, message and button. Closing
 * it reports onMyComSupportClose.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class MRGSMyComSupportDialog extends Dialog {
    public interface MyComListener {
        void onMyComSupportClose();
        boolean onMyComSupportError(Exception ex);
    }

    private final String mDefaultMessage;
    private String mErrorTitle;
    private String mErrorMessage;
    private String mErrorButton;
    private String mCategory;
    private boolean mFullscreen;
    private MyComListener mListener;

    public MRGSMyComSupportDialog(Activity context, String defaultMessage, boolean previousQuestions) {
        super(context);
        mDefaultMessage = defaultMessage;
        setOnDismissListener(d -> {
            if (mListener != null) {
                mListener.onMyComSupportClose();
            }
        });
    }

    public void setErrorTitle(String title) {
        mErrorTitle = title;
    }

    public void setErrorMessage(String message) {
        mErrorMessage = message;
    }

    public void setErrorButton(String button) {
        mErrorButton = button;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public void setListener(MyComListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = mDefaultMessage + (mCategory != null ? "\nCategory: " + mCategory : "");
        Button close = new Button(getContext());
        close.setText(android.R.string.cancel);
        if (mListener == null || !mListener.onMyComSupportError(new IOException("support server unreachable"))) {
            setTitle(mErrorTitle);
            text += "\n" + mErrorMessage;
            close.setText(mErrorButton);
        }
        close.setOnClickListener(v -> dismiss());
        TextView body = new TextView(getContext());
        body.setText(text);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(body);
        layout.addView(close);
        setContentView(layout);
        if (mFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
