// Stand-in for the iBoxPay cashbox mini SDK exception ConfigErrorException (payment SDK, not on
// any registry).
package com.iboxpay.cashbox.minisdk.exception;

public class ConfigErrorException extends Exception {
    public ConfigErrorException(String message) {
        super(message);
    }
}
