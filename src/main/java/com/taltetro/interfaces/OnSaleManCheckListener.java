/*
 * Reports a success flag along with the saleManId string to the listener.
 */
package com.taltetro.interfaces;

/**
 * 导购校验结果回调
 *
 */
public interface OnSaleManCheckListener {
    void OnSaleManCheck(boolean isSuccess, String saleManId);
}
