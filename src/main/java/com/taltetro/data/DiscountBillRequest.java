/*
 * Carries the sale lines to discount together with the discount type, value and cashier
 * credentials. toJson serializes them through Gson into an org.json object, or returns an empty
 * one if parsing fails.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountBillRequest {
    public List<SaleFlow> Items;
    public String DiscountType="";
    public double DiscountValue=0;
    public String cashier_id="";
    public String cashier_pw="";

    public JSONObject toJson(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
