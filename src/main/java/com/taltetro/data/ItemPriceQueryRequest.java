/*
 * Request body for an item price query, carrying sale lines, a member number and member points.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPriceQueryRequest
{
	public List<SaleFlow> Items;
	public String VipNo;
	
	public double VipAccNum;
    
    /**
     * Gson writes the fields under their exact names and skips nulls; if reparsing fails, an empty
     * object is returned, never null.
     */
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
