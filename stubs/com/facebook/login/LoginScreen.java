package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Facebook SDK's login screen: a local user enters a name and continues, or
 * cancels (also with back). The result goes back to the caller's onActivityResult.
 */
public class LoginScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent result = new Intent().putExtras(getIntent());
        if (com.facebook.internal.z.o(this) == null) {
            setResult(RESULT_CANCELED, result.putExtra("error", "No Facebook app id in the manifest"));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Log in and allow: " + getIntent().getStringArrayListExtra("permissions"));
        final EditText name = new EditText(this);
        name.setHint("Your name");
        Button ok = new Button(this);
        ok.setText("Continue");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, result.putExtra("name", name.getText().toString()));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(text);
        layout.addView(name);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }
}
