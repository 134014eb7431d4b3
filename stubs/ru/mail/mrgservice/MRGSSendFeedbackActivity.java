/* Stand-in for the MRGS feedback screen (declared in the manifest): open() starts it; it shows a plain screen. */
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MRGSSendFeedbackActivity extends Activity {
    public void open() {
        MRGService.sAppContext.startActivity(new Intent(MRGService.sAppContext, MRGSSendFeedbackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Send feedback");
        setContentView(text);
    }
}
