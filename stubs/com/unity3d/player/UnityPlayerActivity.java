/*
 * Stand-in for the Unity engine's player activity. The engine is not rebuilt here: the activity
 * shows one plain view where the game would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    /**
     * A TextView in this stub, unlike Unity, where it is a UnityPlayer view.
     */
    protected TextView mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new TextView(this);
        mUnityPlayer.setText("Unity player");
        mUnityPlayer.setGravity(Gravity.CENTER);
        mUnityPlayer.setBackgroundColor(Color.BLACK);
        mUnityPlayer.setTextColor(Color.WHITE);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
