/*
 * Lists the payment, refund and query operation types, each pairing a local number with the string
 * code that ClientController sends; for example, REFUND_CARD is 9 locally but sends "30".
 */
package com.torrofen.smartpos.clientipc;

/**
 * description interface invocation tradecode
 */

public enum TradeCode {
    TRANS_CARD(1, "0"),
    WECHAT_SCAN_ACTIVE(2, "20"),
    WECHAT_SCAN_PASSIVE(3, "21"),
    ALIPAY_SCAN_ACTIVE(4, "22"),
    ALIPAY_SCAN_PASSIVE(5, "23"),
    UNIONPAY_SCAN_ACTIVE(6, "24"),
    UNIONPAY_SCAN_PASSIVE(7, "25"),
    REFUND_QR(8, "31"),
    REFUND_CARD(9, "30"),
    QUERY_POS(10, "100"),
    QUERY_QR(11, "101");

    private int code;
    private String CodeMap;

    TradeCode(int code, String codeMap) {
        this.code = code;
        this.CodeMap = codeMap;
    }

    public int getCode() {
        return code;
    }

    public String getCodeMap() {
        return CodeMap;
    }
}
