// Stand-in for the iBoxPay cashbox mini SDK model ErrorMsg (payment SDK, not on any registry).
package com.iboxpay.cashbox.minisdk.model;

public class ErrorMsg {
    private final String errorCode;
    private final String errorMsg;

    public ErrorMsg(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorMsg + " (" + errorCode + ")";
    }
}
