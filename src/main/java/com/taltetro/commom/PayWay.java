package com.taltetro.commom;

/**
 * 支付方式
 */

public class PayWay {

    /** 现金 **/
    public static final String RMB = "RMB";

    /** 刷卡 **/
    public static final String CRD = "CRD";

    /** 找零 **/
    public static final String CHG = "CHG";

    /** 会员储值卡支付 **/
    public static final String SAV = "SAV";

    /** 礼品卡支付 **/
    public static final String GIF = "GIF";

    /** 支付宝 线上支付**/
    public static final String ZFB = "ZFB";

    /** 微信 线上支付**/
    public static final String WXZ = "WXZ";

    /** 扫码支付 **/
    public static final String SZF = "SZF";

    /** 银联支付 **/
    public static final String SWX = "SWX";

    /** 赊账支付 **/
    public static final String SXP = "SXP";

    /** 提货单支付 **/
    public static final String SHP = "SHP";
    /** 积分券支付 **/
    public static final String JFP = "JFP";



}
