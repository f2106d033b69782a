/*
 * Single-method callback that hands a changed number to its listener as a double.
 */
package com.taltetro.interfaces;

public interface NumChangeListener {
    public void onNumChanged(double num);
}
