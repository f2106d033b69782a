/*
 * Two no-argument callbacks, onRefresh and onPrint, that a listener must implement.
 */
package com.taltetro.interfaces;

/**
 * 单据菜单
 *
 */
public interface OnSheetMenuListener {
    void onRefresh();

    void onPrint();
}
