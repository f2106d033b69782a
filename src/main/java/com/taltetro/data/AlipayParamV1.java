/*
 * Holds a server host and port with a partner id and key.
 */
package com.taltetro.data;

public class AlipayParamV1 {
    public String serverip = "pay.example:18911";//服务器
    public String partner;//签约支付宝账户对应的支付宝唯一用户号。以2088开头的16位纯数字组成
    public String md5key;//密钥
}
