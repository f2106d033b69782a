/*
 * Single-method callback that hands one text string to its listener.
 */
package com.taltetro.interfaces;

public interface OnOkClickListener {
    void onOkClick(String text);
}
