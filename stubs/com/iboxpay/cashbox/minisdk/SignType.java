// Stand-in for the iBoxPay cashbox mini SDK enum SignType (payment SDK, not on any registry).
package com.iboxpay.cashbox.minisdk;

public enum SignType {
    TYPE_MD5
}
