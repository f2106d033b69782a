// Stand-in for the iBoxPay cashbox mini SDK callback IAuthCallback (payment SDK, not on any
// registry).
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

public interface IAuthCallback {
    void onAuthSuccess();

    void onAuthFail(ErrorMsg errorMsg);
}
