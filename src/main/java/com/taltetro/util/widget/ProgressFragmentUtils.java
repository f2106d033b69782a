/*
 * Keeps one app-wide progress dialog in static fields. show replaces any current dialog with a new
 * ProgressFragment that hides its title and step bar, and dismiss closes it and clears both
 * fields. Both calls work from any thread, posting work to the activity's UI thread when needed.
 */
package com.taltetro.util.widget;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Looper;

public class ProgressFragmentUtils {

    private static ProgressFragment mProgressFragment = null;
    private static Activity mActivity = null;

    public static void show(Activity activity, final String message) {
        if (mProgressFragment != null && mActivity != null) {
            mProgressFragment.dismissAllowingStateLoss();
        }
        mActivity = activity;
        mProgressFragment = ProgressFragment.newInstance(true, true, message);
        mProgressFragment.setCancelable(false);
        // Off the main thread the add is posted. The captured fragment is compared when the post
        // runs, so a post made stale by a later show or dismiss does nothing.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            final ProgressFragment fragment = mProgressFragment;
            if(mActivity != null)
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == mProgressFragment) ProgressFragmentUtils.show();
                    }
                });
        } else if(mActivity != null) {
            ProgressFragmentUtils.show();
        }
    }

    public static void show(){
        if (mActivity == null) return;
        if (mProgressFragment == null) return;
        if (mActivity.isFinishing()) return;
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mProgressFragment, mProgressFragment.getClass().getCanonicalName());
        // Allowing state loss lets the add go through even after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    public static void dismiss() {
        if(mProgressFragment != null) {
            if(Looper.myLooper() != Looper.getMainLooper()) {
                // the static field is cleared below before the UI thread runs
                final ProgressFragment fragment = mProgressFragment;
                if(mActivity != null)
                    mActivity.runOnUiThread(() -> fragment.dismissAllowingStateLoss());
            } else {
                mProgressFragment.dismissAllowingStateLoss();
            }
            mProgressFragment = null;
            mActivity = null;
        }
    }
}
