/*
 * Request body for exchanging member points for gifts, turned into an org.json object through a
 * Gson round trip that falls back to an empty object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPointExchangeGiftsRequest {
public String as_branchNo;//门店编号
public String as_operId;//操作员
public String as_cardId;//卡号
/**
 * This is already-built text, so Gson emits it as one escaped string, not a nested array.
 */
public String as_gifts;//礼品JSON数组[{"gifNo":"1","qty":0,"accnum":1.00},{"gifNo":"2","qty":0,"accnum":1.00}]
public double an_accnum;//消耗积分
public String as_memo;//备注
    public JSONObject toJson()
    {
    	Gson gson = new Gson();
        String body = gson.toJson(this);
        
		JSONObject jsonObj = null ;		
		try {
			jsonObj = new JSONObject(body) ;	
		} catch (JSONException e) {				
			e.printStackTrace();
			jsonObj = new JSONObject() ;
		}
        
    	return jsonObj;
    }
}
