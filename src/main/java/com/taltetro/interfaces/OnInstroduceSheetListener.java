/*
 * Callback with one no-argument method, OnInstroduceComplete, for listeners to implement.
 */
package com.taltetro.interfaces;

public interface OnInstroduceSheetListener {
    void OnInstroduceComplete();
}
