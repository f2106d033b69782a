package com.torrofen.smartpos.clientipc;

import com.torrofen.smartpos.TradeResult;

/**
 * description 回调接口
 */

public interface ClientCallback {

    /**
     * 操作结果回调
     *
     * @param result
     */
    void onTradeFinish(TradeResult result);

    /**
     * 查询结果回调
     *
     * @param result
     */
    void onQueryFinish(TradeResult result);

    /**
     * 对外接口异常回调
     */
    void onError(int code, String msg);
}
