/*
 * Holds the payment code, voucher number and local transaction mark of one member recharge, all
 * set together by the constructor.
 */
package com.taltetro.data;

public class MemberRechargePaymentFlow {
    /**
     * 参照Pay_flag字段
     */
    public String paymentCode;
    public String voucherNo;
    /**
     * 本机标记号，用于跟请求后台返回比较得到
     */
    public String localTransNo;

    public MemberRechargePaymentFlow(String paymentCode, String voucherNo, String localTransNo) {
        this.paymentCode = paymentCode;
        this.voucherNo = voucherNo;
        this.localTransNo = localTransNo;
    }
}
