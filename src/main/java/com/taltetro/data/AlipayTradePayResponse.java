package com.taltetro.data;

public class AlipayTradePayResponse {
    public String code;//结果码，一般OK表示调用成功
    public String msg;//结果描述
    public String buyer_logon_id;//支付账户绑定的手机号
    public String open_id;//该交易在买家平台（支付宝）的交易号
    public String trade_no;//该交易在支付宝系统中的交易流水号
    public String out_trade_no;//商户的订单号
    /**
     * Strings start null and amounts start at 0 until filled, so an unfilled amount reads as 0.
     */
    public double buyer_pay_amount;//用户实际支付的金额
    public double receipt_amount;//交易中用户支付的可开具发票的金额
    public double invoice_amount;//用户在交易中支付的可开具发票的金额
    public double point_amount;//本次交易支付所使用的积分面额
    public double total_amount;//本次交易支付的订单金额
    public String sub_code;//具体错误码
    public String sub_msg;//具体错误的信息
    public String gmt_payment;//交易支付时间
}
