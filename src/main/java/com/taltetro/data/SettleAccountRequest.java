/*
 * Holds a settlement order with its sale lines, payment lines and member card number. toJson
 * serializes the object with Gson and re-parses the text into a JSONObject. If parsing fails, it
 * returns an empty object instead. Because wOrderNo starts as an empty string, its key is always
 * present.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleAccountRequest {

    public String wOrderNo = "";
    public ArrayList<SaleFlow> Items;
    public ArrayList<PayFlow> Paies;
    //会员卡号,如果不是会员传空
    public String VipNo;
    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(json);
        } catch (JSONException e)
        {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }
}
