// Stand-in for the iBoxPay cashbox mini SDK callback ITradeCallback (payment SDK, not on any
// registry).
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

public interface ITradeCallback {
    void onTradeSuccess(ParcelableMap result);

    void onTradeFail(ErrorMsg errorMsg);

    void onTradeSuccessWithSign(ParcelableMap result, ParcelableBitmap signImage);
}
