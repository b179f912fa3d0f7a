package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for Play Games' achievements and leaderboards screens: shows the list it is given. */
public class ScoresScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        setContentView(text);
    }
}
