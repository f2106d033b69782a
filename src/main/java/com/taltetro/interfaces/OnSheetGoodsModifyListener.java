/*
 * Callback with one no-argument method, OnSheetGoodsModifed, for listeners to implement.
 */
package com.taltetro.interfaces;

/**
 * 单据商品修改后回调
 *
 */
public interface OnSheetGoodsModifyListener {
    void OnSheetGoodsModifed();
}
