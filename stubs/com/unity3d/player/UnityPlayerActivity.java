// Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt here): an
// Activity that shows one plain view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(0x20, 0x60, 0x30));
        setContentView(gameView);
    }
}
