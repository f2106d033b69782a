// Stand-in for the iBoxPay cashbox mini SDK enum PayType (payment SDK, not on any registry).
package com.iboxpay.cashbox.minisdk;

public enum PayType {
    TYPE_CARD
}
