/*
 * Holds payment settings: a server host and port, app and store ids, key strings each split across
 * two fields, a softdog id and a promotion note.
 */
package com.taltetro.data;

public class AlipayParamV2 {
    public String version = ""; //版本标志
    public String serverip = "pay.example:18911";//服务器
    public String appid = "";
    public String storeId = "";
    public String privite_key_str = "";//应用私钥key
    public String privite_key_str_p2 = "";//应用私钥key
    public String alipay_publick_key_str = "";//支付宝公钥key
    public String alipay_publick_key_str_p2 = "";//支付宝公钥key
    public String softdog_id = "00000";
    public String promotion = "";//支付宝优惠描述
}
