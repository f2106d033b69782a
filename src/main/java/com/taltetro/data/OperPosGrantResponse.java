/*
 * Holds an operator grant reply with id, name, password and two discount values, and can turn
 * itself back into an org.json object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OperPosGrantResponse {

	/**
	 * This is text rather than a boolean, so callers compare it as a string such as "true".
	 */
	public String isgrant;// 	true：不显示登陆界面；false：显示登陆界面
	public String operId;//	用户编号
	public String passWord;//	密码
	public String operName;//	用户名称
	public double savediscount;//	会员积分
	public double limitdiscount;//	储值卡
	
	public JSONObject toJson() {
		Gson gson = new Gson();
        String body = gson.toJson(this);
        
        JSONObject json = null ; 
		try {
			json = new JSONObject(body) ;
		} catch (JSONException e) {				
			e.printStackTrace();
			json = new JSONObject() ;
		}
        
        return json;
	}
}
