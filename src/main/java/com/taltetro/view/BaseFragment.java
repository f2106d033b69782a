package com.taltetro.view;

import android.support.v4.app.Fragment;

import com.taltetro.interfaces.BaseFragmentListener;

/**
 * Base of the app's screens. Each screen is pushed and popped through its BaseFragmentListener
 * (the hosting BaseActivity), which has to be set before the fragment is added.
 */
public class BaseFragment extends Fragment {

    protected BaseFragmentListener mBaseFragmentListener;

    public void setBaseFragmentListener(BaseFragmentListener baseFragmentListener) {
        this.mBaseFragmentListener = baseFragmentListener;
    }

    /**
     * Called by BaseActivity with the code read by the device's built-in scanner while this is the
     * current screen. Screens that take scans override it; the default ignores the code.
     */
    public void scannerResult(String code) {
    }
}
