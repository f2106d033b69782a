package com.taltetro.interfaces;

/**
 * 读取卡完成监听
 *
 */
public interface OnReadCardCompleteListener {
    /**
     * @param cardNo  卡号
     * @param retCode 返回结果
     */
    void onReadCardComplete(String cardNo, int retCode);
}
