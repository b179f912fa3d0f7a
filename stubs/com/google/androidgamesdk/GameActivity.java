package com.google.androidgamesdk;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the Android Game SDK's GameActivity, the host of the game's native engine.
 * Plain: it loads no library and sets no content view; the app's activities set their own.
 */
public class GameActivity extends FragmentActivity {
}
