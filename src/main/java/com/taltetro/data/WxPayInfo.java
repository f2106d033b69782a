/*
 * Gathers the parameters of a WeChat Pay call: merchant and app ids, order and refund numbers,
 * amounts, timing and signing fields, and request_data. toJson serializes the non-null fields
 * through Gson and re-parses the text into a JSONObject. If parsing fails, it returns an empty
 * object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayInfo {
    public String request_data; //请求发送数据,返回响应数据

    /**
     * version and lock_serial_no have defaults, so both appear in the toJson output even when the
     * caller sets nothing.
     */
    public String version = "20160701";//版本
    public String softdog_id;   //加密锁
    public String lock_serial_no = ""; //加密锁序列号
    public String appid;       //微信APPID
    public String sub_appid;   //子公众号号的APPID
    public String cus_name;
    public String branch_no;   //门店编号
    public String body;        //商品描述
    public String detail;      //商品详细描述，JSONObject格式
    public String sell_way;
    public String app_name;    //app的名称

    public String key;         //应用密钥
    public String mch_id;      //微信支付商户号
    public String notify_url; //通知地址
    public String sub_mch_id; //特约商户号
    public String device_info; //设备号
    public String nonce_str;  //随机字符串

    public String sign;       //签名
    public String time_start; //交易起始时间，格式为yyyyMMddHHmmss
    public int refund_fee;    //退款金额

    public String time_expire; //交易结束时间
    public String goods_tag; //商品标记
    public String transaction_id; //微信订单号
    public String out_trade_no;  //商户订单号，如果”微信订单号”存在，则忽略此参数
    public String out_refund_no; //商户退款单号

    public String spbill_create_ip; //终端IP
    public String fee_type; //标价币种
    public int total_fee; //总金额
    public String attach; //附加数据，原样返回
    public String auth_code; //授权码

    public String flow_no;  //交易流水
    public String wxpay_serverip;

    /**
     * refund_fee and total_fee are ints and so are always serialized, as 0 when unset. String
     * fields left null are dropped under Gson's default settings.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }

}
