// Stand-in for the iBoxPay cashbox mini SDK callback IFetchCardInfoCallback (payment SDK, not on
// any registry).
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

public interface IFetchCardInfoCallback {
    /** cardData: the block read, as hex. */
    void onFetchCardInfoSuccess(String cardData);

    void onFetchCardInfoFail(ErrorMsg errorMsg);
}
