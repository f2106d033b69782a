/*
 * Checked exception that carries a print result code and its message; the one-argument constructor
 * looks the message up through PrintCodeConst.getErrorDescription, so errMsg and getMessage hold
 * the same text.
 */
package com.vellerel.print.service.exception;

import com.vellerel.print.service.constants.PrintCodeConst;

public class PrintErrorException extends  Exception {
    private int errCode;
    private String errMsg;

    public PrintErrorException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public PrintErrorException(int errCode) {
        super(PrintCodeConst.getErrorDescription(errCode));
        this.errCode = errCode;
        this.errMsg = PrintCodeConst.getErrorDescription(errCode);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
