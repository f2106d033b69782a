/*
 * Hosts a ConnectSettingFragment in theContainerView, reusing one the fragment manager has already
 * restored. Once the fragment's completion block runs, the activity removes the fragment and then
 * finishes.
 */
package com.taltetro.mobilepos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taltetro.frags.ConnectSettingFragment;

public class ConnectSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_setting);
        ConnectSettingFragment existing = (ConnectSettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.theContainerView);
        ConnectSettingFragment fragment = existing != null ? existing : new ConnectSettingFragment();
        // Set on every create so a restored fragment also gets a block bound to this activity
        // instance.
        fragment.setCompleteBlock(() -> {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            finish();
        });
        // Added only when nothing was restored, which avoids a second copy in the container.
        if (existing == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.theContainerView, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
