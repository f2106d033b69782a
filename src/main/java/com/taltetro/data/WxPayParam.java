/*
 * Holds WeChat Pay connection settings. The server address and lock id come preset, and every
 * other field starts as an empty string, so none is null before configuration.
 */
package com.taltetro.data;

public class WxPayParam {
    public String serverip = "pay.example:18911";
    public String version = "";     //服务器版本
    public String appid = "";          //微信平台app_id
    public String branch_no = "";             //门店编号
    public String mchId = "";               //商户id
    public String mchSubId = "";            //特约商户id
    public String transKey = "";            //商户key
    public String softdog_id = "00000";       //加密锁id
}
