/*
 * Holds the payment service address together with the branch and shop numbers used with it, all as
 * strings.
 */
package com.taltetro.data;

public class SiSSPayParam {
    //支付服务器地址和端口
    public String sisspay_sisspayapi;
    public String sisspay_branchno;
    public String sisspay_shopno;
}
