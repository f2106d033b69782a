/*
 * Shows the text passed in the intent's "info" extra and offers two buttons: one starts
 * LoginActivity in a new task and finishes this screen, the other only finishes it.
 */
package com.taltetro.mobilepos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.view.BaseActivity;

public class CrashInfoActivity extends BaseActivity {
    private Button btnRestart, btnExit;
    private TextView textViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_info);
        textViewContent = (TextView) this.findViewById(R.id.textViewContent);
        // A missing extra gives null, which the TextView shows as empty text.
        textViewContent.setText(getIntent().getStringExtra("info"));
        btnRestart = (Button) this.findViewById(R.id.collapse_restart);
        btnExit = (Button) this.findViewById(R.id.collapse_exit);
        btnRestart.setOnClickListener(
                v -> {
                    // The intent is built from the application context rather than this activity,
                    // and the login screen is launched in a new task.
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
        );
        btnExit.setOnClickListener(v -> {
            finish();
        });
    }

}
