/*
 * Request body for a member points operation, turned into an org.json object through Gson text, or
 * an empty object if that fails.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPointManageRequest
{
	public String as_type = "";
	public String as_vipNo = "";
	public String oper_id = "";
	public String branch_no = "";
	public double adec_consume_num;
	/**
	 * The only String without a default, so its key is absent until set; the doubles always
	 * appear, as 0.0 when unset.
	 */
	public String adec_sav_amt;//存入金额
	public double adec_consume_amt;
	public String as_flow_no = "";
	public String as_card_pass = "";
	public String memo = "";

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
