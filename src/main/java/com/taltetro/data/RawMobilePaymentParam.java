/*
 * Holds a payment channel's code and nine positional text slots, and maps them onto each channel's
 * parameter object. Every mapper makes a new object and copies slot references into it, with a
 * different slot layout per channel; none of them reads Code, and P1 is used only by the SoftDog
 * helpers.
 */
package com.taltetro.data;

import android.text.TextUtils;

public class RawMobilePaymentParam {
	public String Code;
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;
	public String P6;
	public String P7;
	public String P8;
	public String P9;

	public AlipayParamV2 mapToAlipayParamV2()
	{
		AlipayParamV2 paramV2 = new AlipayParamV2();
		paramV2.serverip=P2;
		paramV2.appid=P3;
		paramV2.privite_key_str=P4;
		paramV2.alipay_publick_key_str=P5;
		paramV2.storeId=P6;
		paramV2.privite_key_str_p2=P7;
		paramV2.alipay_publick_key_str_p2=P8;
		paramV2.promotion=P9;
		
		return paramV2;
	}

	public AlipayParamV1 mapToAlipayParamV1()
	{
		AlipayParamV1 param= new  AlipayParamV1();
		param.serverip=P2;
		param.partner=P3;
		param.md5key=P4;
		

		return param;
	}
	
	public WxPayParam mapToWxPayParam()
	{
		WxPayParam param = new WxPayParam();
		param.serverip=P2;
		param.appid=P3;
		param.mchId=P4;
		param.mchSubId=P5;
		param.transKey=P6;

		return param;
	}
	
	public SiSSPayParam mapToSissPayParam()
	{		
		SiSSPayParam param = new SiSSPayParam();
		param.sisspay_branchno=P4;
		param.sisspay_sisspayapi=P2;
		param.sisspay_shopno=P3;
		
		return param;
	}
	
	/**
	 * Null slots replace IboxParam's empty-string defaults with null.
	 */
	public IboxParam mapToIboxParam()
	{
		IboxParam param = new IboxParam();
		param.appCode = P3;
		param.mchtNo = P4;
		param.md5key = P5;
		
		return param ;
	}

	//P1为空时使用默认编号
	public String mapToSoftDogId() {
		// TextUtils.isEmpty is true for both null and length 0, so either gives the fixed default;
		// P1 "A1" returns "A1".
		return TextUtils.isEmpty(P1) ? "00000000" : P1;
	}

	public String mapToSoftDogSerial() {
		// Uses the same test, but falls back to an empty string.
		return TextUtils.isEmpty(P1) ? "" : P1;
	}

}
