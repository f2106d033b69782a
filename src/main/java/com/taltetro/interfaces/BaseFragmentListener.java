/*
 * Parcelable contract for hosts that replace, add or remove fragments and expose their
 * BaseActivity.
 */
package com.taltetro.interfaces;

import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.taltetro.view.BaseActivity;

public interface BaseFragmentListener extends Parcelable {
    void replace(Fragment fragment);

    void add(Fragment fragment);

    void remove(Fragment fragment);

    BaseActivity getBaseActivity();
}
