package com.taltetro.mobilepos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltetro.frags.Settings.SettingsFragment;
import com.taltetro.view.BaseActivity;

/**
 * Hosts the settings screen on its own, as the login screen opens it on the first run. Leaving the
 * settings screen closes the activity.
 */
@SuppressLint("ParcelCreator")
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain fragment container, the same one the payment activity uses.
        setContentView(R.layout.activity_payment);
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setBaseFragmentListener(this);
        replace(settingsFragment);
    }

    /**
     * Removing the last fragment, the settings screen itself, finishes the activity instead of
     * leaving it empty.
     */
    @Override
    public synchronized void remove(Fragment fragment) {
        super.remove(fragment);
        if (mFragmentStack.isEmpty()) {
            finish();
        }
    }
}
