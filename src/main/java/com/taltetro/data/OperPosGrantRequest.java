/*
 * Request body carrying an operator's id, password and grant flag, turned into an org.json object
 * through Gson, or an empty one if that fails.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OperPosGrantRequest {

	public String OperId;
	public String Password;
	public String Grant=String.valueOf(0);
	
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
