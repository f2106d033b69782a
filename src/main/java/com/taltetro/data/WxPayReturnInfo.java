package com.taltetro.data;

/**
 * Only refund_count is numeric; every other result, codes included, is held as a string.
 */
public class WxPayReturnInfo {
    public	String trade_state;	//支付状态
    public	String return_code;	//通信状态
    public	String out_refund_no;	//商家退款单号
    public	String result_code;	//请求结果
    public	String err_code_des;	//错误码描述
    public	String err_code;	//错误码
    public	int refund_count;	//退款笔数
    public	String refund_id;	//退款Id
    public	String transaction_id;	//交易Id
    public	String return_msg;	//返回错误消息
    public	String code_url;	//支付码
    public String recall;
    public String org_xml_wx;
}
