/*
 * Holds three text settings for one payment channel, each defaulting to an empty string.
 */
package com.taltetro.data;

public class IboxParam {
	//***** 光华智付相关 ******
	public String appCode = "";
	public String mchtNo = ""; //平台分配的商户号
	public String md5key = ""; //平台分配的秘钥
}
