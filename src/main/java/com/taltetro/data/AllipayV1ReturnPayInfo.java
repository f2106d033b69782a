package com.taltetro.data;

public class AllipayV1ReturnPayInfo {
    /**
     * All fields start as "", not null, so an unfilled field compares as empty.
     */
    public String is_success="";//调用是否成功
    public String sign_type="";//签名类型
    public String sign="";//加密签名串
    public String error="";//错误代码
    public String result_code="";//业务结果
    public String trade_no="";//支付宝交易号
    public String out_trade_no="";//外部订单号
    public String detail_error_code="";//发生刷卡支付错误时的支付宝交易错误码
    public String detail_error_des="";//发生刷卡支付错误时的友好提示
    public String buyer_logon_id="";//买家支付宝账号
    public String buyer_user_id="";//买家在支付宝的用户ID
}
