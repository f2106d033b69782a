// Stand-in for the iBoxPay cashbox mini SDK model PrintPreference, the receipt titles (payment
// SDK, not on any registry).
package com.iboxpay.cashbox.minisdk.model;

public class PrintPreference {
    private String merchantName;
    private String orderTitle;

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }
}
