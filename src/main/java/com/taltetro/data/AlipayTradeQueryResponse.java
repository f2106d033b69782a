package com.taltetro.data;

//支付宝查询交易状态返回
public class AlipayTradeQueryResponse {
    public String code;//结果码，一般OK表示调用成功
    public String msg;//结果描述
    public String buyer_logon_id;//支付账户绑定的手机号
    public String open_id;//该交易在买家平台的交易号
    public String trade_no;//该交易在支付宝系统中的交易流水号
    public String out_trade_no;//商户的订单号
    public double buyer_pay_amount;//用户在交易中支付的金额
    public double receipt_amount;//交易中用户支付的可开具发票的金额
    public double invoice_amount;//用户在交易中支付的可开具发票的金额
    public double point_amount;//本次交易支付所使用的积分面额
    public double total_amount;//本次交易支付的订单总金额
    public String sub_code;//具体错误码
    public String sub_msg;//具体错误的信息
    public String alipay_store_id;//支付宝店铺编号
    public String store_id;//商户门店编号
    public String terminal_id;//终端编号
    /**
     * trade_status and send_pay_date are kept as raw Strings, and no status values are defined
     * here. Strings start null and amounts start at 0 until filled.
     */
    public String trade_status;//交易状态
    public String send_pay_date;//本次交易打款给卖家的时间
}
